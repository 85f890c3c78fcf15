/*
 * Builds a drop-down menu of notification choices for one conversation: mute for a preset time,
 * mute until a picked time, mute forever, unmute, sound on or off, and a link to the custom
 * settings screen. showForConversation must run first, because it loads the conversation, sets
 * notificationType and notificationId, builds the root options and records anchorRootView. Until
 * then, mute actions only show a tip and return, and sound actions find no setting. Each click is
 * routed by the option's id. Mute changes go through ConversationRouter.syncConversation, whose
 * callback shows a toast and closes the menu, while sound changes save a NotificationsSetting
 * through AppNotificationManager.
 */
package com.im.contact.ui.usercard

import android.app.Dialog
import android.content.Context
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import app.util.CooldownFormatter
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.MuteManager
import com.im.common.ktx.getDialogColor
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getPluralString
import com.im.common.ktx.getResStringWithArgs
import com.im.common.network.tcp.TcpClient
import com.im.common.widget.StackableOptionsDialog
import com.im.common.widget.dialog.MuteUntilPickerDialog
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.NotificationsSetting
import com.im.setting.notification.ui.NotificationSettingActivity

/**
 * 免打扰
 */
class ConversationNotificationSettingDialog(context: Context, val uid: Long) : StackableOptionsDialog(context) {

    init {
        onOptionClickListener = object : OnOptionClickListener {
            override fun onOptionClick(option: Option, dialog: StackableOptionsDialog) {
                // Pair ids come from getMuteDuration and carry the duration in milliseconds and a
                // label, while Int ids are compared with string resource ids.
                when (val optionId = option.id) {
                    is Pair<*, *> -> {
                        applyMute(optionId.first as Long, optionId.second as String, true)
                    }

                    is Int -> {
                        when (optionId) {
                            R.string.ringtone_mute_until -> {
                                // The picker is kept in muteDialog so the overridden dismiss can
                                // close it later along with the menu.
                                muteDialog = MuteUntilPickerDialog(
                                    context,
                                    ApplicationUtil.getResString(R.string.ringtone_mute_until_title)
                                ) {
                                    applyMuteUntil(it)
                                }.apply {
                                    // This runs inside apply, before muteDialog is assigned, and
                                    // it closes only the options menu, leaving any dialog already
                                    // stored in muteDialog alone.
                                    dismissSuper()
                                    show()
                                }
                            }

                            R.string.ringtone_custom -> {
                                dismiss()
                                NotificationSettingActivity.openFromConversation(context, conversation, detailMode)
                            }
                            R.string.ringtone_enable_sound -> {
                                setSoundEnabled(true)
                            }
                            R.string.ringtone_disable_sound -> {
                                setSoundEnabled(false)
                            }
                            R.string.ringtone_mute_forever -> {
                                // Long.MAX_VALUE stands for a mute with no end.
                                applyMute(Long.MAX_VALUE, getResStringWithArgs(R.string.str_mute_forever), true)
                            }

                            R.string.str_un_mute -> {
                                // This call has the same duration as mute forever, and it differs
                                // only by the false flag, which is passed on as synToServer and
                                // later as the toast's sendFlag.
                                applyMute(
                                    Long.MAX_VALUE,
                                    ApplicationUtil.getResString(R.string.str_mute_forever),
                                    false
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private var muteDialog: Dialog? = null
    private var conversation: com.zenlenix.database.Conversation? = null
    private val logTag = "BF109_" + ConversationNotificationSettingDialog::class.java.simpleName
    private fun applyMuteUntil(endTimeStamp: Long) {
        // The duration is measured from server time rather than the device clock, so an end of
        // 1,000,000 ms against a server time of 400,000 ms gives 600,000 ms.
        val duration = endTimeStamp - TcpClient.getInstance(uid).getServerTime()
        applyMute(
            dur = duration,
            endTimeMessage = getResStringWithArgs(
                R.string.choose_end,
            ) + DateFormat.format("yyyy-M-d,HH:mm", endTimeStamp),
            synToServer = true
        )
    }

    private fun applyMute(dur: Long, endTimeMessage: String, synToServer: Boolean) {
        // conversation is null before showForConversation runs, or when its lookup failed.
        if (conversation == null) {
            PopTipUtils.showCurrentOptionDialog(false)
            return
        }
        ConversationRouter.getInstance(uid).syncConversation(
            conversation!!,
            synToServer,
            dur
        ) {
            // The toast and the dismiss wait for this completion callback rather than running
            // right after the request.
            onMuteApplied(synToServer, endTimeMessage)
        }
    }

    private fun onMuteApplied(sendFlag: Boolean, endTimeMessage: String) {
        // The toast and the dismiss happen only once showForConversation has set anchorRootView. Otherwise the
        // dialog stays open.
        anchorRootView?.let {
            MuteManager.showMuteToast(it, conversation, sendFlag, endTimeMessage)
            dismiss()
        }
    }

    /**
     * Closing the menu this way also closes any open mute-until picker.
     */
    override fun dismiss() {
        super.dismiss()
        muteDialog?.dismiss()
    }

    private fun dismissSuper() {
        super.dismiss()
    }

    private var anchorRootView: View? = null
    fun showForConversation(dialogId: String, anchor: TextView, isDetail: Boolean) {
        detailMode = isDetail
        val fontMetrics = anchor.paint.fontMetricsInt
        // This is the negative line height of the anchor's font, so a top of -28 and a bottom of 8
        // give -(8 - (-28)) = -36, passed as the last argument of showAsDropDown.
        val xOffset = -(fontMetrics.bottom - fontMetrics.top)
        val parserConversation =
            ConversationRouter.getInstance(uid).getConversation(dialogId, !isDetail)
        conversation = parserConversation
        // On a null lookup nothing is shown, and conversation is left null, so any later mute
        // action only shows the tip.
        if (parserConversation == null) {
            LogUtils.error(logTag, "conversation for $dialogId is null, something must be wrong")
            return
        }
        notificationType = if (parserConversation.isGroupChat) {
            RowNotificationSetting.Type.GroupException
        } else {
            RowNotificationSetting.Type.PrivateException
        }
        // notificationType and this id are the key that getNotificationSetting uses, so they must
        // be set before createOptions runs.
        notificationId = parserConversation.readTime
        this.dialogId = dialogId
        setRootOptions(createOptions(parserConversation))
        showAsDropDown(anchor, 0, 0, xOffset)
        // This is set after the menu is shown, and onMuteApplied needs it before it can toast and
        // dismiss.
        anchorRootView = anchor.rootView.findViewById(android.R.id.content)
    }

    private var notificationType: RowNotificationSetting.Type = RowNotificationSetting.Type.PrivateException
    private var notificationId: Long = -1
    private var dialogId: String = ""
    private var detailMode = false
    private fun getNotificationManager(): AppNotificationManager {
        return AppNotificationManager.getInstance(uid)
    }

    private fun getNotificationSetting(): NotificationsSetting? {
        // -1 is the default before showForConversation, so no setting is looked up.
        return if (notificationId <= 0) {
            null
        } else
            getNotificationManager().obtainNotificationSetting(
                notificationType,
                notificationId
            )
    }

    /**
     * Enabling restores the default ringtone for the current type and disabling sets NoneTone, and
     * the opposite option is handed to updateOption with the clicked text.
     */
    private fun setSoundEnabled(enable: Boolean) {
        val optionText = if (enable) R.string.ringtone_enable_sound else R.string.ringtone_disable_sound
        val updateOption = if (enable) disableSoundOption else enableSoundOption
        val ringtoneModel = if (enable) AppRingtone.getDefaultRingtoneByType(notificationType) else AppRingtone.NoneTone
        val notifySetting = getNotificationSetting()
        if (notifySetting != null) {
            // The false flag matches the getTone(false) read in createOptions.
            notifySetting.setTone(false, ringtoneModel)
            getNotificationManager().setNotificationSetting(notificationType, notifySetting) {
                updateOption(optionText, updateOption)
            }
        }
        // The menu closes even when no setting was found and nothing was saved, and super.dismiss
        // leaves muteDialog untouched.
        super.dismiss()
    }

    /**
     * This submenu is built on first use and then reused for each later display.
     */
    private val muteForOption by lazy {
        Option.createFromResource(R.string.ringtone_mute_for).apply {
            drawableEnd = R.drawable.svg_ringtone_mute_for
            children = mutableListOf<Option>().apply {
                add(StackableOptionsDialog.createBackOption())

                add(
                    Option(
                        text = getPluralString(R.plurals.str_mute_for_hours, 1),
                        id = getMuteDuration(1),
                        topItemGap = getDimenPixelSize(R.dimen.dp_10)
                    )
                )
                add(
                    Option(
                        text = getPluralString(R.plurals.str_mute_for_hours, 4),
                        id = getMuteDuration(4)
                    )
                )
                add(
                    Option(
                        text = getPluralString(R.plurals.str_mute_for_hours, 18),
                        id = getMuteDuration(18)
                    )
                )

                add(
                    Option(
                        text = getResStringWithArgs(R.string.str_mute_for_days, 3),
                        id = getMuteDuration(72, true)
                    )
                )

                // This plain resource option reaches the Int branch and opens the picker.
                add(Option.createFromResource(R.string.ringtone_mute_until))
            }
        }
    }

    /**
     * Both sound options are shared instances, and createOptions sets their gap and tint in place
     * each time it runs.
     */
    private val enableSoundOption =
        Option.createFromResource(R.string.ringtone_enable_sound).apply {
            drawableEnd = R.drawable.svg_ringtone_enable_sound
        }
    private val disableSoundOption =
        Option.createFromResource(R.string.ringtone_disable_sound).apply {
            drawableEnd = R.drawable.svg_ringtone_disable_sound
        }

    private fun getMuteDuration(
        hour: Int,
        forDays: Boolean = false
    ): Pair<Long, String> {
        // Day labels use integer division, so 24 gives "1" with the singular text, 72 gives "3"
        // with the plural, and 36 would also give "1".
        val text = if (!forDays) getPluralString(R.plurals.setting_data_sync_time_hour, hour).toString() else if (hour / 24 == 1) "${hour / 24} ${getResStringWithArgs(R.string.day)}" else "${hour / 24} ${
            getResStringWithArgs(R.string.days)
        }"
        // The duration is hour multiplied by CooldownFormatter.HOUR_MILLIS as a Long, so 4 gives
        // four times that constant.
        return (CooldownFormatter.HOUR_MILLIS * hour.toLong() to text)
    }

    /**
     * A muted conversation gets [custom, unmute]. Otherwise the list is [mute for, sound toggle,
     * custom, mute forever], and the toggle is left out for topic conversations or when no setting
     * exists.
     */
    private fun createOptions(conversation: com.zenlenix.database.Conversation): MutableList<Option> {
        var notifyOp: Option? = null
        val tintColor = getDialogColor(R.color.color_ff000000_ffffffff)
        val customize =
            Option.createFromResource(R.string.ringtone_custom).apply {
                drawableEnd = R.drawable.svg_ringtone_custom
                drawableTint = tintColor
            }
        if (conversation.isMuted()) {
            notifyOp = Option.createFromResource(R.string.str_un_mute).apply {
                drawableEnd = R.drawable.svg_ringtone_mute_for
                drawableTint = tintColor
            }


        } else {
            val list = mutableListOf(muteForOption)
            if (!conversation.isTopicConversation) {
                val notificationSetting = getNotificationSetting()
                if (notificationSetting != null) {
                    // A NoneTone ringtone means sound is off, so the menu offers to turn it on.
                    notifyOp = if (notificationSetting.getTone(false) == AppRingtone.NoneTone) {
                        enableSoundOption
                    } else {
                        disableSoundOption
                    }
                    notifyOp.topItemGap = getDimenPixelSize(R.dimen.dp_10)
                    notifyOp.drawableTint = tintColor
                    list.add(notifyOp)
                }
            }
            list.add(customize)
            list.add(
                Option.createFromResource(R.string.ringtone_mute_forever).apply {
                    val color = getDialogColor(R.color.negative)
                    drawableTint = color
                    drawableEnd = R.drawable.svg_ringtone_mute_forever
                    textColor = color
                }
            )
            return list

        }
        // notifyOp is always set here, because only the muted branch reaches this line.
        return mutableListOf(customize, notifyOp!!)


    }
}
