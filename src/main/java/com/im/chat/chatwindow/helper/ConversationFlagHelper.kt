/*
 * Checks three status bits on one conversation and relays status changes from the conversation
 * router to one ConversationFlagListener. Construction passes three router listeners for dialogId
 * to queryConversationList, and each one forwards its state to one listener method.
 * unregisterListeners hands the same three objects to queryUnreadCount and then nulls the host
 * listener, so later relays do nothing. The companion object runs the same bit checks for a user
 * and dialog given as arguments. applyEnabledState and setSecureFlag are view helpers that use
 * none of this state.
 */
package com.im.chat.chatwindow.helper

import android.app.Activity
import android.view.View
import android.view.WindowManager
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.isStatusBit12Clear
import com.im.chat.recent.isStatusBit13Clear
import com.im.chat.recent.isStatusBit14Clear
import com.im.chat.recent.observer.DialogChangeListeners
import com.im.main.CurrentUser

class ConversationFlagHelper(
    private val userId: Long,
    val dialogId: String,
    var listener: ConversationFlagListener?
) {
    /**
     * These are kept as fields so that unregisterListeners can pass the very same instances back
     * to the router.
     */
    private var silenceListener: DialogChangeListeners.AitListener? = null
    private var hideListener: DialogChangeListeners.TrustedListener? = null
    private var lockListener: DialogChangeListeners.MuteListener? = null

    init {
        registerListeners()
    }

    private fun registerListeners() {
        // The AitListener relays to onHiddenChanged and the TrustedListener to onSilencedChanged;
        // each lambda reads listener when it is called, so replacing or nulling it affects later
        // callbacks.
        silenceListener = DialogChangeListeners.AitListener { dialogId, state ->
            listener?.onHiddenChanged(state)
        }
        hideListener = DialogChangeListeners.TrustedListener { dialogId, state ->
            listener?.onSilencedChanged(state)
        }
        lockListener = DialogChangeListeners.MuteListener { dialogId, state ->
            listener?.onLockedChanged(state)
        }
        ConversationRouter.getInstance(CurrentUser.getUserId())
            .queryConversationList(dialogId, true, silenceListener)
        ConversationRouter.getInstance(CurrentUser.getUserId())
            .queryConversationList(dialogId, true, hideListener)
        ConversationRouter.getInstance(CurrentUser.getUserId())
            .queryConversationList(dialogId, true, lockListener)
    }

    /**
     * A disabled view ignores clicks and long clicks and is drawn at 40% opacity; enabling it
     * restores full opacity.
     */
    fun applyEnabledState(view: View, disabled: Boolean) {
        view.isClickable = !disabled
        view.isLongClickable = !disabled
        view.alpha = if (!disabled) 1.0f else 0.4f
    }

    fun setSecureFlag(view: View, secure: Boolean) {
        // Nothing happens unless the view's context is an Activity itself, because FLAG_SECURE is
        // set on the activity window.
        val activity = view.context as? Activity ?: return
        if (secure) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Returns the bit-12 check on the conversation, or true when the router returns no
     * conversation; isHidden and isLocked follow the same pattern for bits 13 and 14.
     */
    fun isSilenced(): Boolean {
        return ConversationRouter.getInstance(userId).getConversation(dialogId, true)
            ?.let { isStatusBit12Clear(it) } ?: true
    }

    fun isHidden(): Boolean {
        return ConversationRouter.getInstance(userId).getConversation(dialogId, true)
            ?.let { isStatusBit13Clear(it) } ?: true
    }

    fun isLocked(): Boolean {
        return ConversationRouter.getInstance(userId).getConversation(dialogId, true)
            ?.let { isStatusBit14Clear(it) } ?: true
    }

    fun unregisterListeners() {
        ConversationRouter.getInstance(CurrentUser.getUserId())
            .queryUnreadCount(dialogId, true, silenceListener)
        ConversationRouter.getInstance(CurrentUser.getUserId())
            .queryUnreadCount(dialogId, true, hideListener)
        ConversationRouter.getInstance(CurrentUser.getUserId())
            .queryUnreadCount(dialogId, true, lockListener)
        // Clearing the listener after handing back the router listeners turns any late callback
        // into a no-op.
        listener = null
    }

    interface ConversationFlagListener {
        fun onLockedChanged(state: Boolean)

        fun onHiddenChanged(state: Boolean)

        fun onSilencedChanged(state: Boolean)
    }

    /**
     * These are static forms of the instance checks; a missing conversation makes each of them
     * return true.
     */
    companion object ConversationFlagChecker {

        fun isSilenced(userId: Long, dialogId: String?): Boolean {
            return ConversationRouter.getInstance(userId).getConversation(dialogId, true)
                ?.let { isStatusBit12Clear(it) } ?: true
        }

        fun isRestricted(userId: Long, dialogId: String?): Boolean {
            // Returns true as soon as any of the three checks returns false; evaluation
            // short-circuits, so a false silence check skips the locked and hidden lookups.
            return !isSilenced(userId, dialogId) || !isLocked(userId, dialogId) || !isHidden(userId, dialogId)
        }

        fun isHidden(userId: Long, dialogId: String?): Boolean {
            return ConversationRouter.getInstance(userId).getConversation(dialogId, true)
                ?.let { isStatusBit13Clear(it) } ?: true
        }

        fun isLocked(userId: Long, dialogId: String?): Boolean {
            return ConversationRouter.getInstance(userId).getConversation(dialogId, true)
                ?.let { isStatusBit14Clear(it) } ?: true
        }
    }
}
