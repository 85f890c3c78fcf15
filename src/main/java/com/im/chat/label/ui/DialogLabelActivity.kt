/*
 * Lets the user pick which labels apply to one conversation, shown under a header with that
 * conversation's avatar and name. On creation it resolves the conversation from the intent extra,
 * lists every label from LabelManger and fetches the labels the conversation already has to
 * preselect them. selectedLabels keeps that first snapshot, so done() can diff the current checks
 * against it and send only additions and removals, finishing with RESULT_OK on success. The add
 * button launches the label editor, and its result triggers a reload of the label list without
 * refetching the selection.
 */
package com.im.chat.label.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.label.Label
import com.im.chat.label.LabelManger
import com.im.chat.recent.ConversationRouter
import com.im.common.activity.BaseUI
import com.im.common.ktx.DelayLoading
import com.im.common.ktx.configureToolBar
import com.im.common.ktx.createLoadingWithDelay
import com.im.common.ktx.loadConversationHead
import com.im.common.ktx.prependView
import com.im.common.widget.imageview.HeadImageView
import com.im.contact.utils.ContactDialogUtils
import com.im.main.CurrentUser
import com.im.setting.notification.widget.MultiSelectSettingListAdapter
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem

class DialogLabelActivity : BaseUI(), SettingItemListener<Label> {
    companion object {
        const val EXTRA_DIALOG_ID = "dialogId"

        @JvmStatic
        fun start(ctx: Activity, dialogId: String?) {
            // A null requestCode routes to startActivity, so no result comes back to ctx.
            startForResult(ctx, dialogId, null)
        }

        @JvmStatic
        fun startForResult(
            ctx: Activity,
            dialogId: String?,
            requestCode: Int? = null
        ) {
            val intent = Intent(ctx, DialogLabelActivity::class.java)
            intent.putExtra(EXTRA_DIALOG_ID, dialogId)
            if (requestCode != null) {
                ctx.startActivityForResult(intent, requestCode)
            } else {
                ctx.startActivity(intent)
            }
        }
    }

    /**
     * Set only in onCreate, after the conversation resolves; onReset launches it, so it must be
     * registered before that.
     */
    private lateinit var requireAdd: ActivityResultLauncher<EditLabelParam>
    private var delayLoading: DelayLoading? = null
    /**
     * The current user id keys both the ConversationRouter and the LabelManger instances used
     * here.
     */
    private val conversationId = CurrentUser.getUserId()
    /**
     * Resolved lazily on first access in onCreate. An empty id or any lookup exception logs the
     * error and shows a dialog that cancels and finishes the activity. The value is then null, and
     * it stays cached, so the dialog is shown only once.
     */
    private val conversation: Conversation? by lazy {
        val id = intent.getStringExtra(EXTRA_DIALOG_ID)
        try {
            if (TextUtils.isEmpty(id)) throw IllegalArgumentException("get empty dialog id")
            ConversationRouter.getInstance(conversationId).getConversation(id, true)
        } catch (e: Exception) {
            ContactDialogUtils.showMessageDialog(
                this, getString(R.string.common_data_error), null
            ) { _, _ ->
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            LogUtils.errorWithThrowable("BF109", "failed to get conversation from $id", e)
            null
        }
    }

    /**
     * Setting itemListener to this sends the list's item callbacks to the overrides below.
     */
    private val labelAdapter by lazy {
        MultiSelectSettingListAdapter<Label>(
            Config.build {
                addMoreButton = com.im.chat.label.ui.AddItemHolder.getAddItem()
            }
        ).also { it.itemListener = this }
    }
    /**
     * Labels the conversation had when the screen loaded; done() diffs the current selection
     * against this baseline.
     */
    private val selectedLabels = mutableListOf<Label>()

    /**
     * Opens the editor with AddLabel(false); the registered callback reloads the list afterwards.
     */
    override fun onReset() {
        requireAdd.launch(AddLabel(false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler_view)
        configureToolBar(
            R.string.chat_tag,
            rightTextRes = R.string.done,
            optionsModifier = {
                it.navIconRes = R.drawable.login_close
                it
            },
            callBack = ::done
        )
        // Skips building the list when the conversation can't be resolved; the error dialog
        // finishes the activity.
        if (conversation == null) return
        val headView = LayoutInflater.from(this).inflate(
            R.layout.view_dialog_label_header,
            findViewById(android.R.id.content), false
        )
        headView.findViewById<HeadImageView>(com.dorlalor.im.R.id.avatar).loadConversationHead(
            conversation!!
        )
        headView.findViewById<TextView>(R.id.chatName).text = conversation!!.displayName
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.adapter = ConcatAdapter(labelAdapter).prependView(headView)
            // Registered inside onCreate because the Activity Result API requires registration
            // before the activity starts.
            requireAdd = registerForActivityResult(
                EditLabelContract()
            ) { loadLabels(false) }
            loadLabels(true)
        }
    }

    // Sends the labels newly checked and the ones unchecked since loading.
    private fun done() {
        // A null selection counts as nothing checked. Example: loaded {A,B}, checked {B,C} gives
        // added [C] and removed [A].
        val selected = labelAdapter.selection ?: emptyList()
        val added = selected - selectedLabels.toSet()
        val removed = selectedLabels - selected.toSet()
        // The loading indicator stays up until onLabelsUpdated dismisses it.
        delayLoading = createLoadingWithDelay()
        LabelManger.getInstance(conversationId).updateDialogLabels(
            conversation!!.correctDialogId, added, removed,
            ::onLabelsUpdated
        )
    }

    private fun onLabelsUpdated(success: Boolean) {
        delayLoading?.dismiss()
        if (success) {
            setResult(RESULT_OK)
            finish()
        } else {
            PopTipUtils.showShortToastRes(R.string.common_data_error)
        }
    }

    private fun loadLabels(loadSelected: Boolean) {
        val labels = LabelManger.getInstance(conversationId).labels
        labelAdapter.setEntities(labels.map { SettingListItem.Entity(it.name, it) })
        // Hides the add button once the count reaches max_tag_count; for example, with a limit of
        // 20, 20 labels hide it and 19 show it.
        labelAdapter.setActionShown(
            labels.size < resources.getInteger(R.integer.max_tag_count)
        )
        // Only the first load from onCreate fetches this conversation's labels, so selectedLabels
        // is filled once.
        if (loadSelected) {
            LabelManger.getInstance(conversationId).fetchLabelsByDialog(
                conversation!!.correctDialogId,
                ::onLabelsLoaded
            )
        }
    }

    private fun onLabelsLoaded(labels: List<Label>?) {
        // A null result leaves the baseline empty and passes null to the adapter as the selection.
        labels?.let { selectedLabels.addAll(it) }
        labelAdapter.setSelection(labels)
    }

    /**
     * Label values aren't edited on this screen, so nothing happens here.
     */
    override fun onValueChanged(
        value: Label,
        entity: SettingListItem.Entity<Label>
    ) {
    }

    /**
     * No-op; the list is not deletable here.
     */
    override fun onValueRemoved(value: Label, entity: SettingListItem.Entity<Label>) {
    }
}
