/*
 * Hosts the topic list screen of one group: createIntent packs the group id and a chat-in-place
 * flag, and onCreate reads them through loadConversation, which loads the group conversation
 * asynchronously via ConversationRouter. On success, the title, content and search views are bound
 * to that conversation. A missing intent or group id, or a null result, shows an error dialog
 * whose button finishes the activity.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zenlenix.CallbackUtils
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.group.util.GroupUtils
import com.im.chat.group.util.TeamUtils
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.im.common.activity.OnConversationActionListener
import com.im.common.view.SearchView
import com.im.main.CurrentUser
import com.im.main.MainActivity
import com.lorrotor.ui.fits.FitsMode

class TopicListAct : BaseUI(), OnConversationActionListener {
    private val TAG = TopicListAct::class.java.simpleName

    private var titleView: TopicTitleView? = null
    private var contentView: TopicContentView? = null

    /**
     * -1 means no group id was supplied, in which case loadConversation skips loading.
     */
    private var groupId = -1
    private var conversation: Conversation? = null
    private var chatWithCurrentPage = false
    private val currentUserId = CurrentUser.getUserId()

    override fun onActionDone() {
        super.onBackPressed()
    }

    /**
     * chatWithCurrentPage, read from the intent, decides whether the chat opens here or in
     * MainActivity; both calls pass the same FitsMode and zero values.
     */
    override fun onConversationSelected(dialog: Conversation) {
        if (chatWithCurrentPage) {
            openConversation(dialog, FitsMode.NORMAL, 0L, 0L, null)
        } else {
            startChatInActivity(MainActivity::class.java, dialog, FitsMode.NORMAL, 0L, 0L, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_topic_list)
        dismissLoadingDialog()
        // The callback's Boolean is not read; only a null conversation counts as failure.
        loadConversation { result, conversation ->
            dismissWaitDialogAsync()
            if (conversation == null) {
                GroupUtils.buildMessageDialog(
                    this@TopicListAct,
                    getString(R.string.common_data_error)
                ) { _, which ->
                    finish()
                }.show()
            } else {
                this.conversation = conversation
                bindViews()
                onDataLoaded()
            }
        }
    }

    private fun onDataLoaded() {

    }

    /**
     * Requires conversation to be set, so it runs only from the success branch of the load
     * callback.
     */
    private fun bindViews() {
        titleView = findViewById<TopicTitleView>(R.id.ttv)
        contentView = findViewById<TopicContentView>(R.id.tcv)

        titleView!!.bindConversation(conversation!!, contentView!!)
        titleView!!.actDelegate = this
        this.conversation?.let {
            val searchView = findViewById<SearchView>(R.id.sv)
            searchView.setDialogId(it.normalizedDialogId)
        }
    }

    /**
     * Reads both extras, then either hands callback to the async load and returns, or logs the
     * cause and calls callback synchronously with false and null.
     */
    private fun loadConversation(callback: CallbackUtils.BiCallback<Boolean, Conversation?>) {
        if (this.intent != null) {
            groupId = intent.getIntExtra(EXTRA_GROUP_ID, -1)
            chatWithCurrentPage = intent.getBooleanExtra(EXTRA_CHAT_CURRENT_PAGE, false)
            if (groupId != -1) {
                ConversationRouter.getInstance(currentUserId)
                    .loadMessagesAsync(TeamUtils.buildGroupDialogId(groupId), true, callback)
                return
            } else {
                LogUtils.error(TAG, "initData groupId == -1")
            }
        } else {
            LogUtils.error(TAG, "initData intent == null")
        }
        callback.accept(false, null)
    }

    companion object IntentFactory {
        private const val EXTRA_GROUP_ID = "extra_params_group_id"
        private const val EXTRA_CHAT_CURRENT_PAGE = "extra_params_chat_current_page"

        @JvmStatic
        fun createIntent(context: Context, groupId: Int, chatWithCurrentPage: Boolean = false): Intent {
            return Intent(context, TopicListAct::class.java).apply {
                putExtra(EXTRA_GROUP_ID, groupId)
                putExtra(EXTRA_CHAT_CURRENT_PAGE, chatWithCurrentPage)
            }
        }
    }
}
