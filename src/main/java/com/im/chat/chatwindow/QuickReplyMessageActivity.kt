/*
 * Opens a chat window scoped to one quick-reply keyword. start() packs the keyword, a dialog id
 * and the target dialog info into the launch intent. onCreate reads them back and finishes early
 * if the keyword or the conversation is missing. Otherwise it builds a ChatMainView and a
 * ChatWindowController from one ChatIntent carrying the keyword, then forwards lifecycle and back
 * events to the controller.
 */
package com.im.chat.chatwindow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenlenix.database.RowQRKeyword
import com.im.chat.chatwindow.helper.ChatWindowController
import com.im.chat.chatwindow.widgets.panels.ChatMainView
import com.im.chat.message.constant.SessionTypeEnum
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.im.main.CurrentUser
import com.lorrotor.ui.fits.FitsMode
import com.lorrotor.utilities.Utilities
import javax.annotation.Nonnull

class QuickReplyMessageActivity : BaseUI() {
    /**
     * The `as?` cast yields null when the extra is absent or of another type, and onCreate
     * finishes on that null.
     */
    private val qrKeyword: RowQRKeyword? by lazy { intent.getSerializableExtra(EXTRA_KEYWORD) as? RowQRKeyword }
    private lateinit var windowHelper: ChatWindowController
    private lateinit var mainView: ChatMainView
    lateinit var mTargetDialogInfo: QRTargetDialogInfo
        private set

    companion object {
        private const val EXTRA_KEYWORD = "extra_qr_keyword"
        private const val EXTRA_DIALOG_ID = "extra_dialog_id"
        private const val EXTRA_TARGET_DIALOG_INFO = "extra_target_dialog_info"
        const val LIMIT = 20
        @JvmStatic
        fun start(activity: Activity, @Nonnull qrKeyword: RowQRKeyword, @Nonnull dialogId: String, @Nonnull targetInfo: QRTargetDialogInfo) {
            Utilities.checkArgument(!activity.isDestroyed && !activity.isFinishing, "invalid activity.")
            // With SINGLE_TOP, Android creates no second instance when this activity is already on
            // top of the task.
            activity.startActivity(Intent(activity, QuickReplyMessageActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_KEYWORD, qrKeyword)
                .putExtra(EXTRA_DIALOG_ID, dialogId)
                .putExtra(EXTRA_TARGET_DIALOG_INFO, targetInfo))
        }
    }

    /**
     * These overrides read the lateinit controller, so they need onCreate to have finished its
     * setup.
     */
    override fun getChatId(): String? = windowHelper.sessionName
    override fun getSessionType(): SessionTypeEnum = SessionTypeEnum.P2P
    override fun getChatHelper(): ChatWindowController = windowHelper
    override fun onBackPressed() {
        // The controller gets the back event first, and the default back action runs only when it
        // returns false.
        if (!windowHelper.onBackPressed())
            super.onBackPressed()
    }

    override fun enableFitsInternal(): Boolean = true
    override fun onSwipeFinish() {
        super.onSwipeFinish()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (qrKeyword == null) {
            finish()
            return
        }
        // This is a hard cast, so it throws if the target info extra is missing or of another
        // type.
        mTargetDialogInfo = intent.getSerializableExtra(EXTRA_TARGET_DIALOG_INFO) as QRTargetDialogInfo
        val conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(intent.getStringExtra(EXTRA_DIALOG_ID), false)
        if (conversation == null) {
            finish()
            return
        }

        // This local `intent` shadows Activity.intent. Inside apply, the bare qrKeyword is the
        // ChatIntent property, so the activity's value needs this@ qualification.
        val intent = ChatWindowFragment.ChatIntent().apply {
            this.conversation = conversation
            fitsMode = FitsMode.NORMAL
            qrKeyword = this@QuickReplyMessageActivity.qrKeyword
        }
        // The view is built first because the controller takes it. The adapter observer is
        // registered once both exist, before the view becomes the content.
        mainView = ChatMainView(this, intent)
        windowHelper = ChatWindowController(this, mainView, intent)
        mainView.registerAdapterObserver()
        setContentView(mainView)
    }

    fun getKeywordName(): String {
        // Returns an empty string when the keyword extra was absent.
        return qrKeyword?.name ?: ""
    }

    override fun onStop() {
        super.onStop()
        windowHelper.onStop()
    }

    override fun onPause() {
        super.onPause()
        windowHelper.onPause()
    }

    override fun onResume() {
        super.onResume()
        windowHelper.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // When finish() is called inside onCreate, Android skips straight to onDestroy, so only
        // this callback can run with the controller unassigned.
        if (::windowHelper.isInitialized)
            windowHelper.onDestroy()
    }
}
