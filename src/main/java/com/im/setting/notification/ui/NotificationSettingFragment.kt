/*
 * Edits one conversation's notification settings: whether notices are on, whether previews show,
 * the ringtone and, for groups, which kinds of mention stay muted. readIntent must run first,
 * because the lazily built setting and mention read the target, the setting type and the
 * conversation on first use. onViewCreated copies the stored values into the selection adapters
 * and muteFlags, and every selection change feeds refreshState. Turning notices on or off adds or
 * removes the preview and inherited rows in the list. confirmSetting writes the fields back, saves
 * only what changed and reports through onConfirmed on the main thread.
 */
package com.im.setting.notification.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zenlenix.database.Conversation
import com.zenlenix.database.ExceptionMention
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.DelayLoading
import com.im.common.ktx.await
import com.im.common.ktx.createLoadingForFragment
import com.im.common.ktx.startWork
import com.im.contact.utils.ContactUtils
import com.im.main.CurrentUser
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager
import com.im.setting.notification.RequestResult
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.NotificationsSetting
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem
import com.im.setting.notification.widget.SingleSelectSettingListAdapter

class NotificationSettingFragment : CustomRingtoneFragment() {

    /**
     * Stays -1 when the intent carries no id.
     */
    private var targetId: Long = -1
    /**
     * Holds the adapters from the parent fragment, so updateAdapters can remove and re-add the
     * same instances; it is an empty array for topic settings.
     */
    private var parentAdapters: Array<out RecyclerView.Adapter<out RecyclerView.ViewHolder>>? = null

    private var enabled = false
    private var preview = false
    private lateinit var ringtone: AppRingtone
    private var conversation: Conversation? = null

    var onConfirmed: ((NotificationSettingFragment) -> Unit)? = null
    private var customize = false
    private var topicCustomize = false
    private var pendingWork: TaskRunner.TaskCallback? = null

    val userId = CurrentUser.getUserId()

    /**
     * Indexes 0 to 2 are the reply, atYou and atAll mutes, in the same order as
     * MuteSettingAdapter's checkableIds. Only group settings load or save them; otherwise they
     * stay false.
     */
    internal val muteFlags: BooleanArray = booleanArrayOf(false, false, false)

    /**
     * Built on first access, so readIntent must already have set conversation, targetId and the
     * setting type. A conversation whose topicType is 2 gets a GeneralTopicNotificationSetting;
     * every other case comes from the notification manager, keyed by type, target and dialog id.
     */
    private val setting: NotificationsSetting by lazy {
        if (conversation?.topicType == 2) {
            GeneralTopicNotificationSetting(conversation!!)
        } else {
            AppNotificationManager.getInstance(userId).obtainNotificationSetting(
                settingType(),
                targetId,
                conversation?.normalizedDialogId
            )
        }
    }

    val isCustomize: Boolean
        get() = customize

    /**
     * A single-choice list in which "always on" maps to true and "always off" to false;
     * refreshState turns its selection into enabled.
     */
    private val noticeAdapter: SingleSelectSettingListAdapter<Boolean> by lazy {
        SingleSelectSettingListAdapter<Boolean>(
            Config(
                topHintRes = R.string.msg_notice,
                topGapRequired = true
            )
        ).apply {
            setEntities(
                arrayListOf(
                    SettingListItem.Entity(getString(R.string.setting_always_on), true),
                    SettingListItem.Entity(getString(R.string.setting_always_off), false)
                )
            )
        }
    }

    private val previewAdapter: SingleSelectSettingListAdapter<Boolean> by lazy {
        SingleSelectSettingListAdapter<Boolean>(
            Config(
                topHintRes = R.string.msg_detail_notice,
                topGapRequired = true
            )
        ).apply {
            setEntities(
                arrayListOf(
                    SettingListItem.Entity(getString(R.string.setting_always_on), true),
                    SettingListItem.Entity(getString(R.string.setting_always_off), false)
                )
            )
        }
    }

    private val muteAdapter: MuteSettingAdapter by lazy {
        MuteSettingAdapter(this)
    }

    /**
     * Falls back to the manager's defaultDialog when there is no conversation.
     */
    private val mention: ExceptionMention by lazy {
        ExceptionMentionManager.getManager(userId).run {
            conversation?.let { getOrCreateExceptionMention(it) } ?: defaultDialog
        }
    }

    /**
     * The list is rebuilt only when the value flips, so repeated calls with the same value leave
     * the adapters alone.
     */
    private fun setEnabled(value: Boolean) {
        val changed = enabled != value
        enabled = value
        if (changed) {
            updateAdapters()
        }
    }

    /**
     * Runs on every selection change and reads the current choices back from the adapters, not
     * from the listener's value. The ringtone falls back to the type's default when none has been
     * chosen.
     */
    private fun refreshState() {
        setEnabled(noticeAdapter.selection == true)
        preview = previewAdapter.selection == true
        ringtone = currentRingtone() ?: AppRingtone.getDefaultRingtoneByType(settingType())
    }

    /**
     * Topic settings never show the preview or parent rows, so nothing changes for them. On
     * enabling, a group setting puts the preview back at position 1, right after the notice list,
     * giving notice, preview, mute, parents. Otherwise the preview is appended, ahead of the
     * parent adapters that are added next. Disabling removes the preview and the parent adapters.
     * Nothing happens if the list adapter is not a ConcatAdapter.
     */
    private fun updateAdapters() {
        if (setting.belongsToTopic) {
            return
        }
        val a = recyclerView().adapter as? ConcatAdapter
        if (a != null) {
            if (enabled) {
                if (setting.belongsToGroup) {
                    a.addAdapter(1, previewAdapter)
                } else {
                    a.addAdapter(previewAdapter)
                }
                parentAdapters?.forEach {
                    a.addAdapter(it)
                }
            } else {
                a.removeAdapter(previewAdapter)
                parentAdapters?.forEach {
                    a.removeAdapter(it)
                }
            }
        }

    }

    /**
     * Topic settings show only the notice and mute rows, and group settings get the mute row only
     * when customize is set. Example: a private chat yields notice, preview, then the inherited
     * adapters.
     */
    override fun createAdapters(): Array<out RecyclerView.Adapter<out RecyclerView.ViewHolder>> {
        if (setting.belongsToTopic) {
            parentAdapters = arrayOf()
            return arrayOf(noticeAdapter, muteAdapter)
        }
        val parents = super.createAdapters()
        parentAdapters = parents
        return if (setting.belongsToGroup && customize) {
            arrayOf(noticeAdapter, previewAdapter, muteAdapter, *parents)
        } else {
            arrayOf(noticeAdapter, previewAdapter, *parents)
        }
    }

    fun confirmSetting() {
        // Cancels any queued save first, so only the latest confirmation's work runs.
        pendingWork?.cancel()
        val loading = createLoadingForFragment()
        // Without a conversation there is nothing to sync, so it shows a failure dialog and stops.
        if (conversation == null) {
            loading.dismiss()
            PopTipUtils.showCurrentOptionDialog(false)
            return
        }
        // The user's choices are written into the lazily held setting before it is compared with a
        // freshly obtained one.
        setting.enable = enabled
        setting.preview = preview
        setting.setTone(false, ringtone)
        var mentionChanged = false
        if (setting.belongsToGroup) {
            // Returns whether the mute flags altered the mention, which decides whether the
            // mention still needs saving on the no-change path.
            mentionChanged = with(ConversationMuteHelper) { mention.applyMuteSettings(muteFlags) }
        }
        // When the two settings are equal, the conversation sync and the setting save are skipped,
        // and only a changed mention is stored before notifying.
        if (AppNotificationManager.getInstance(userId)
                .obtainNotificationSetting(
                    settingType(),
                    targetId,
                    conversation?.normalizedDialogId
                ) == setting
        ) {
            LogUtils.warn("BF109", "notification setting does not changed")
            // 本地配置 没有变化
            if (mentionChanged) {
                ExceptionMentionManager.getManager(userId).setExceptionMention(mention) {
                    dismissAndNotify(loading, this)
                }
            } else {
                dismissAndNotify(loading, this)
            }
            return
        }
        // Mutes the conversation when notices are off. The rest runs in the sync callback, which
        // stops early if the fragment is detached or its activity is gone.
        ConversationRouter.getInstance(userId).syncConversation(conversation, !enabled, Long.MAX_VALUE) {
            if (isDetached || ContactUtils.isActivityGone(activity)) {
                loading.dismiss()
                return@syncConversation
            }
            pendingWork = startWork {
                if (setting.belongsToGroup) {
                    // Waits for the mention save to finish before the setting save starts, so
                    // group saves happen in that order.
                    await<Any> {
                        ExceptionMentionManager.getManager(userId).setExceptionMention(mention, this::consume)
                    }
                }
                // Skipped for a GeneralTopicNotificationSetting, and for a topicType 2
                // conversation opened with topicCustomize; those paths only dismiss and notify.
                if ((setting !is GeneralTopicNotificationSetting) && (conversation == null || conversation?.topicType != 2 || !topicCustomize)) {
                    AppNotificationManager.getInstance(userId)
                        .setNotificationSetting(settingType(), setting) {
                            loading.dismiss()
                            // A network failure still counts as confirmed, while any other failure
                            // is shown and onConfirmed is not called.
                            if (it.isDataResult() || (it is RequestResult.FailedResult && it.netError)) {
                                onConfirmed?.invoke(this@NotificationSettingFragment)
                            } else {
                                it.show()
                            }
                        }
                } else {
                    dismissAndNotify(loading, this@NotificationSettingFragment)
                }
            }
        }
    }

    /**
     * Must run before the setting or the mention is first used. Returns the display name, or an
     * empty string when it is absent.
     */
    fun readIntent(intent: Intent): String {
        targetId = intent.getLongExtra("id", -1)
        setSettingType(
            if (intent.getBooleanExtra(
                    "isGroup",
                    false
                )
            ) RowNotificationSetting.Type.GroupException else RowNotificationSetting.Type.PrivateException
        )

        ringtone = AppRingtone.getDefaultRingtoneByType(settingType())
        customize = intent.getBooleanExtra("customize", false)
        topicCustomize = intent.getBooleanExtra("topicCustomize", false)

        // An empty dialogId counts as missing. The conversation is then looked up by targetId and
        // by whether the type is a group, and it may stay null.
        conversation =
            ConversationRouter.getInstance(userId).run {
                var d = intent.getStringExtra("dialogId")
                if (d != null) {
                    if (TextUtils.isEmpty(d)) {
                        d = null
                    }
                }
                d?.run {
                    getConversation(
                        d,
                        !topicCustomize
                    )
                } ?: findByIdOrNull(
                    targetId,
                    settingType().isGroup()
                )
            }
        return intent.getStringExtra("name") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels queued save work so that it does not run after the fragment is destroyed.
        pendingWork?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Runs the dismissal and the callback on the main thread, posting them there when called
         * from another thread.
         */
        private fun dismissAndNotify(loading: DelayLoading, fragment: NotificationSettingFragment) {
            if (ApplicationUtil.isMainThread()) {
                loading.dismiss()
                fragment.onConfirmed?.invoke(fragment)
            } else {
                ApplicationUtil.runOnMain {
                    loading.dismiss()
                    fragment.onConfirmed?.invoke(fragment)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored values seed these fields before the adapters' selections are set from them.
        setEnabled(setting.enable)
        preview = setting.preview
        if(setting.belongsToGroup) {
            muteFlags[0] = with(ConversationMuteHelper) { mention.isMutedNoticeWhenReply() }
            muteFlags[1] = with(ConversationMuteHelper) { mention.isMutedNoticeWhenAtYou() }
            muteFlags[2] = with(ConversationMuteHelper) { mention.isMutedNoticeWhenAtAll() }
        }
        noticeAdapter.setSelection(enabled)
        noticeAdapter.itemListener = (object : SettingItemListener<Boolean> {
            override fun onValueSelected(value: Boolean, item: SettingListItem.Entity<Boolean>) {
                refreshState()
            }
        })
        previewAdapter.setSelection(preview)
        previewAdapter.itemListener = (object : SettingItemListener<Boolean> {
            override fun onValueSelected(value: Boolean, item: SettingListItem.Entity<Boolean>) {
                refreshState()
            }
        })
        // The stored tone is looked up without a dialog id, unlike the lazily built setting.
        onRingtoneLoaded {
            ringtone = AppNotificationManager.getInstance(userId).obtainNotificationSetting(
                this.settingType(),
                targetId
            ).getTone(false)
            this.applyRingtone(ringtone)
        }

        onRingtoneChosen {
            // A chosen ringtone is picked up through refreshState, which reads currentRingtone.
            refreshState()
        }

        // 没有启用 就不需要显示预览消息和铃声了
        if (!enabled) {
            // Needed because setEnabled(false) at start is not a change and so skips
            // updateAdapters, yet createAdapters already added the preview and parent rows.
            updateAdapters()
        }
    }

}
