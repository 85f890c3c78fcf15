/*
 * Builds a list of three on/off settings for one group's mention notifications, each backed by a
 * muted-notice flag for replies, @you or @all. newInstance stores the dialog id and user id as
 * arguments, and onViewCreated copies them into fields; the lazy mention must not be read before
 * that, because it is computed once from those fields. Each toggle reads its starting value from
 * mention and writes changes straight back to the same object through ConversationMuteHelper.
 * Nothing is saved here, because the hosting activity persists mention later.
 */
package com.im.setting.notification.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem
import com.im.setting.notification.widget.SingleSelectSettingListAdapter

class ExceptionMentionFragment : Fragment() {
    private var userId: Long = 0L
    private var dialogId: String = ""

    /**
     * Uses the stored exception for this dialog if the manager has one, otherwise a copy of the
     * manager's default dialog settings bound to this dialog id. It is computed on first access
     * and kept, so that first access must come after onViewCreated has set userId and dialogId.
     */
    val mention by lazy {
        val manager = ExceptionMentionManager.getManager(userId)
        manager.findExceptionMention(dialogId)
            ?: with(ConversationMuteHelper) { manager.defaultDialog.copyWithDialogId(dialogId) }
    }

    companion object {
        fun newInstance(dialogId: String, userId: Long): ExceptionMentionFragment {
            return ExceptionMentionFragment().apply {
                arguments = Bundle().apply {
                    putString("dialog_id", dialogId)
                    putLong("user_id", userId)
                }
            }
        }

        /**
         * Each toggle is a single-select list of two entries, "always on" mapping to true and
         * "always off" to false, with the entry matching defaultValue preselected; a pick is
         * passed on to onChanged as its Boolean.
         */
        private fun Fragment.createToggleItem(
            @StringRes stringResId: Int,
            defaultValue: Boolean,
            onChanged: (value: Boolean) -> Unit
        ): SingleSelectSettingListAdapter<Boolean> {
            return SingleSelectSettingListAdapter<Boolean>(
                Config(stringResId, true)
            ).apply {
                setEntities(arrayOf(
                    SettingListItem.Entity(getString(com.im.R.string.setting_always_on), true),
                    SettingListItem.Entity(getString(com.im.R.string.setting_always_off), false),
                ).asList())
                setSelection(defaultValue)
                itemListener = object : SettingItemListener<Boolean> {
                    override fun onValueSelected(newValue: Boolean, data: SettingListItem.Entity<Boolean>) {
                        onChanged(newValue)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole view is a bare RecyclerView, which onViewCreated relies on when it casts view.
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the method returns before any adapter is set, leaving an empty list; a
        // missing user_id key reads as 0.
        dialogId = arguments?.getString("dialog_id") ?: return
        userId = arguments?.getLong("user_id") ?: return
        (view as RecyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            // ConcatAdapter stacks the three toggles as separate adapters, in the order reply,
            // @you, @all.
            adapter = ConcatAdapter(
                createToggleItem(
                    com.im.R.string.setting_notify_replied,
                    with(ConversationMuteHelper) { mention.isMutedNoticeWhenReply() }
                ) {
                    with(ConversationMuteHelper) { mention.setMutedNoticeWhenReply(it) }
                },

                createToggleItem(
                    com.im.R.string.setting_notify_ait,
                    with(ConversationMuteHelper) { mention.isMutedNoticeWhenAtYou() }
                ) {
                    with(ConversationMuteHelper) { mention.setMutedNoticeWhenAtYou(it) }
                },

                createToggleItem(
                    com.im.R.string.setting_notify_ait_all,
                    with(ConversationMuteHelper) { mention.isMutedNoticeWhenAtAll() }
                ) {
                    with(ConversationMuteHelper) { mention.setMutedNoticeWhenAtAll(it) }
                },
            )
        }
    }
}
