/*
 * Shows and edits three restriction bits of a conversation identified by the "dialog_id" extra,
 * and returns RESULT_OK or RESULT_CANCELED to the caller. onCreate binds the nested VM and loads
 * the conversation into three ObservableBooleans, where true means the corresponding status bit is
 * set. The toolbar save button calls VM.saveSettings: a result of 0 finishes with RESULT_OK,
 * CANCEL_CODE finishes with RESULT_CANCELED, and any other code shows an error and keeps the
 * screen open. Back presses and swipe-to-finish first ask VM.hasChanges and, if there are edits,
 * show a reusable discard dialog instead of closing.
 */
package com.im.contact.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.isStatusBit12Clear
import com.im.chat.recent.isStatusBit13Clear
import com.im.chat.recent.isStatusBit14Clear
import com.im.common.activity.BaseUI
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.createLoadingWithDelay
import com.im.common.ktx.getStringWithArgs
import com.im.common.ktx.setupToolBarWithModifier
import com.im.common.ktx.showErrorMessage
import com.im.contact.utils.ContactErrorTips
import com.im.databinding.RestrictedModeActivityBinding
import com.im.main.CurrentUser

@Suppress("FoldInitializerAndIfToElvis", "NAME_SHADOWING")
class RestrictedModeActivity : BaseUI() {
    private lateinit var binding: RestrictedModeActivityBinding
    /**
     * Obtained through ViewModelProvider, so the same VM and its edited flags survive
     * configuration changes.
     */
    private val viewModel: VM by lazy {
        ViewModelProvider(this)[VM::class.java]
    }
    private var exitDialog: Dialog? = null

    /**
     * Returning false blocks the swipe while there are unsaved edits, so the discard dialog
     * decides whether to close.
     */
    override fun canFinishBySwipe(): Boolean {
        if (viewModel.hasChanges()) {
            showExitConfirm()
            return false
        } else {
            return super.canFinishBySwipe()
        }
    }

    companion object {
        @JvmStatic
        fun isRestricted(conversation: Conversation?): Boolean {
            // True when any of status bits 12, 13 or 14 is set; a null conversation counts as not
            // restricted.
            return conversation?.let {
                        (!it.isStatusBit13Clear()) || (!it.isStatusBit12Clear())
                        || (!it.isStatusBit14Clear())
            } ?: false
        }

        @JvmStatic
        fun startForResult(ctx: Activity, dialogId: String, requestCode: Int) {
            val intent = Intent(ctx, RestrictedModeActivity::class.java)
            // This key must match the one read in onCreate.
            intent.putExtra("dialog_id", dialogId)
            ctx.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun getStatusText(conversation: Conversation?): String {
            return getStringWithArgs(
                if (isRestricted(conversation)) R.string.str_mute_enable else R.string.general_off
            )
        }
    }

    override fun onBackPressed() {
        if (viewModel.hasChanges()) {
            showExitConfirm()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RestrictedModeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolBarWithModifier(
            titleRes = R.string.chat_restricted_mode,
            rightButtonText = R.string.common_save,
            rightAction = {
                val loading = createLoadingWithDelay()

                viewModel.saveSettings { result ->
                    loading.dismiss()
                    LogUtils.verbose("BF109", "save restricted mode result: ${result}")
                    // Codes other than CANCEL_CODE and 0 fall through to the error tip, and the
                    // activity stays open for another try.
                    when (result) {
                        VM.CANCEL_CODE -> {
                            setResult(RESULT_CANCELED)
                            finish()
                            return@saveSettings
                        }
                        0 -> {
                            setResult(RESULT_OK)
                            finish()
                            return@saveSettings
                        }
                    }

                    ContactErrorTips.showGeneralError(result)
                }
            }
        )

        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // A missing extra becomes an empty id. When the lookup fails, only an error is shown: the
        // conversation stays null, so hasChanges is false and saving reports CANCEL_CODE.
        val sourceDialogId = intent.getStringExtra("dialog_id") ?: ""
        val loaded = viewModel.loadConversation(sourceDialogId)

        if (!loaded) {
            showErrorMessage(getString(R.string.chat_net_NOT_FOUND))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps an open dialog from outliving its activity window.
        exitDialog?.dismiss()
    }

    private fun showExitConfirm() {
        // The dialog is built on first use and then reused on later back presses.
        if (exitDialog == null) {
            exitDialog = CommonDialog.Builder(this).apply {
                setMessageRes(R.string.folder_discard_hit)
                // Calls the base onBackPressed directly, which skips this class's change check, so
                // confirming closes the screen without saving.
                setRightButtonAction(R.string.confirm_login) { _, _ ->
                    super.onBackPressed()
                }
            }.build()
        }
        exitDialog?.show()
    }

    class VM : ViewModel() {
        /**
         * Captured once when the VM is created; both loading and saving use this account's store.
         */
        private val accountId = CurrentUser.getUserId()
        private var conversation: Conversation? = null
        /**
         * flagOne, flagTwo and flagThree mirror the negation of bits 12, 13 and 14: true means the
         * bit is set, that is, not clear.
         */
        val flagOne = ObservableBoolean()
        val flagTwo = ObservableBoolean()
        val flagThree = ObservableBoolean()

        companion object {
            // Reported to the save callback when there is nothing to save
            const val CANCEL_CODE = -1360
        }

        fun hasChanges(): Boolean {
            // Any mismatch between a stored bit and its flag counts as a change; with no
            // conversation loaded, the result is always false.
            conversation?.let { conversation ->
                if (conversation.isStatusBit12Clear() != !flagOne.get()) {
                    return true
                }
                if (conversation.isStatusBit13Clear() != !flagTwo.get()) {
                    return true
                }

                return conversation.isStatusBit14Clear() != !flagThree.get()
            }

            return false
        }

        /**
         * A derived flag that depends on the three flags and is true when any of them is on.
         * Setting it turns all three on or off together, as a master switch would.
         */
        val anyFlag = object : ObservableBoolean(flagOne, flagTwo, flagThree) {
            private var mVal = false

            // Each read recomputes the value and caches it in mVal, so notifyChange can tell
            // whether it actually changed.
            override fun get(): Boolean {
                mVal = (flagOne.get() || flagTwo.get() || flagThree.get())
                return mVal
            }

            override fun notifyChange() {
                // The old mVal is compared with a fresh get(). For example, with all flags off
                // (mVal false), turning flagOne on makes get() true, so observers are notified;
                // turning flagTwo on next gives true versus true, so nothing is sent.
                if (mVal != get()) {
                    super.notifyChange()
                }
            }

            override fun set(value: Boolean) {
                if (get() == value) {
                    return
                }

                // Each flag notifies its own observers, so the individual switches follow the
                // master switch.
                flagOne.set(value)
                flagTwo.set(value)
                flagThree.set(value)
                notifyChange()
            }
        }

        fun loadConversation(dialogId: String): Boolean {
            // A failed lookup returns false and leaves the previous conversation and flags
            // untouched.
            val conversation = ConversationRouter.getConversationStore(accountId)
                .findConversationOrTopic(dialogId, true) ?: return false

            this.conversation = conversation
            flagOne.set(!conversation.isStatusBit12Clear())
            flagTwo.set(!conversation.isStatusBit13Clear())
            flagThree.set(!conversation.isStatusBit14Clear())

            return true
        }

        fun saveSettings(onSaveFinish: (Int) -> Unit) {
            // With no edits, the store is not called and the callback receives CANCEL_CODE
            // synchronously.
            if (!hasChanges()) {
                onSaveFinish(CANCEL_CODE)
                return
            }

            val conversationStore = ConversationRouter.getConversationStore(accountId)
            // hasChanges is true only when a conversation is loaded, so conversation is non-null
            // here. The flags are negated back into "clear" values, and onSaveFinish is handed to
            // the store, which reports the result code.
            conversationStore.updateRestrictedMode(
                conversation!!.normalizedDialogId,
                !flagOne.get(),
                !flagTwo.get(),
                !flagThree.get(),
                onSaveFinish
            )
        }
    }
}
