/*
 * Lets the user create a label or rename an existing one, and choose which conversations belong to
 * it. onCreate resolves the input parameter, picks add or edit mode, adds a header with the name
 * field, and when the list is shown it loads the label's stored conversation ids into
 * dialogAdapter. onReset adds picked conversations and onItemClick removes them. The title-bar
 * button runs done, which checks the name; updateLabelDialogs then compares the list with the
 * stored ids and saves only when something changed. updateEntities keeps one pendingWork, and each
 * new load cancels the one before it.
 */
package com.im.chat.label.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.KeyboardUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.chat.group.GroupPermissionManager
import com.im.chat.label.Label
import com.im.chat.label.LabelManger
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.openConversation
import com.im.common.activity.BaseUI
import com.im.common.ktx.DelayLoading
import com.im.common.ktx.SingleViewAdapter
import com.im.common.ktx.setGone
import com.im.common.ktx.prependView
import com.im.common.ktx.safeFinish
import com.im.common.ktx.setRightButtonEnabled
import com.im.common.ktx.setupTitleBar
import com.im.common.ktx.showDelayLoading
import com.im.common.ktx.work
import com.im.common.view.EmojiAppCompatEditText
import com.im.contact.ContactManager
import com.im.main.CurrentUser
import com.im.search.SelectContactsActivity
import com.im.search.model.FilterParam
import com.im.setting.notification.AppNotificationManager.Companion.describeCollection
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem
import com.im.setting.notification.widget.SingleSelectSettingListAdapter

class EditLabelActivity : BaseUI(), SettingItemListener<Conversation> {

    /**
     * Set only by done; it is dismissed when the save callback returns and again in onDestroy.
     */
    private var loadingDialog: DelayLoading? = null
    /**
     * The latest async entity load; it is cancelled before each new load and in onDestroy, so an
     * older load cannot overwrite a newer list.
     */
    private var pendingWork: TaskRunner.TaskCallback? = null
    /**
     * In edit mode this is found by id in onCreate; in add mode it stays null until done builds a
     * new Label. done renames it in place.
     */
    private var editingLabel: Label? = null
    /**
     * The name when the screen opened. It is null in add mode, so any non-empty name counts as
     * changed there.
     */
    private var savedLabelName: String? = null
    /**
     * The !! makes the first access throw when parsing yields null; onCreate touches this inside a
     * try so it can finish early.
     */
    private val inputParam by lazy { EditLabelContract.parseParam(intent)!! }
    /**
     * Trimmed text of the name field, kept current by afterTextChanged.
     */
    private var labelName = ""
    private val userId = CurrentUser.getUserId()
    private val maxTagCharacters by lazy { resources.getInteger(R.integer.max_tag_characters) }
    private val labelManager get() = LabelManger.getInstance(userId)
    /**
     * The conversation list under the header; itemListener sends row callbacks (onValueChanged,
     * onItemClick, onReset) to this activity.
     */
    private val dialogAdapter by lazy {
        SingleSelectSettingListAdapter<Conversation>(
            config = Config.build {
                topHintRes = R.string.included_chats
                addMoreButton =
                    SettingListItem.ActionItem(R.string.cftm_add_chats, R.drawable.add_green, false)
                deletable = true
            },
            ConversationSettingAdapter()

        ).apply {
            itemListener = this@EditLabelActivity
        }
    }

    /**
     * Sets the result before finishing, and skips finish when the activity is already going away.
     */
    private fun returnResult(labelId: String) {
        EditLabelContract.setLabelResult(this, labelId, inputParam)
        if (!isDestroyed && !isFinishing) {
            finish()
        }
    }

    /**
     * Swaps in a new entity list. When async is false the list is built and set on the calling
     * thread. When async is true, entities() runs inside work and the result is set on the main
     * thread only if the activity is alive and the work was not cancelled.
     */
    private fun updateEntities(async: Boolean, entities: () -> List<SettingListItem.Entity<Conversation>>) {
        pendingWork?.cancel()
        if (!async) {
            this.dialogAdapter.setEntities(entities())
            return
        }
        pendingWork = work {
            if (!isDestroyed && !isFinishing) {
                val loaded = entities()
                // Deliver the loaded entities on the main thread unless the work was cancelled
                if (ApplicationUtil.isMainThread()) {
                    if (!isDestroyed && !isFinishing &&
                        !isCanceling
                    ) {
                        dialogAdapter.setEntities(loaded)
                    }
                } else {
                    ApplicationUtil.runOnMain(Runnable {
                        if (!isDestroyed && !isFinishing &&
                            !isCanceling
                        ) {
                            dialogAdapter.setEntities(loaded)
                        }
                    })
                }
            }
        }
    }

    private fun done() {
        // 校验
        if (TextUtils.isEmpty(labelName) || labelName.length > maxTagCharacters) {
            // The right button is disabled while labelName is empty and the field is capped at
            // maxTagCharacters, so reaching this means the name got here another way; it is logged
            // and nothing is saved.
            LogUtils.error("BF109", "something must be wrong, name:$labelName")
            return
        }
        val existedLabels = labelManager.labels
        val maxTagCount = resources.getInteger(R.integer.max_tag_count)
        // The count limit applies only when adding; for example, with a limit of 20 and 20
        // existing labels, creating a new one shows a toast, but editing still works.
        if (inputParam is AddLabel && existedLabels.size >= maxTagCount) {
            // 超出标签数量
            PopTipUtils.showShortToastRes(R.string.tags_max_tip)
            return
        }
        // For a new label savedLabelName is null, so any non-empty name counts as modified.
        val nameModified = !TextUtils.equals(savedLabelName, labelName)
        // The duplicate check runs only when the name changed, so saving an edited label with its
        // own unchanged name is not blocked by itself.
        if (labelManager.containsLabelName(labelName) && nameModified) {
            PopTipUtils.showShortToastRes(R.string.tag_name_exists)
            return
        }
        KeyboardUtils.hideKeyboard(window)
        this@EditLabelActivity.loadingDialog = showDelayLoading()
        // An existing label is renamed in place; otherwise a new Label is made with an empty id.
        val label = this@EditLabelActivity.editingLabel?.run {
            name = labelName
            this
        } ?: Label("", labelName)
        // Stored so that the failure branch in updateLabelDialogs can restore the old name on this
        // same object.
        this.editingLabel = label
        updateLabelDialogs(label, nameModified)
    }

    /**
     * Computes the membership change as two set differences. For example, list ids [a,b,c] and
     * stored ids [b,d] give add [a,c] and delete [d]. createOrUpdateLabel is called only if either
     * list is non-empty or the name changed.
     */
    private fun updateLabelDialogs(label: Label, nameModified: Boolean) {
        labelManager.fetchDialogIdsByLabel(label.id) { idsInLabel ->
            val currentIds = dialogAdapter.entities.map { it.extra.normalizedDialogId }
            val addDialogIds = currentIds - idsInLabel.toSet()
            val deleteDialogIds = idsInLabel - currentIds.toSet()
            if (addDialogIds.isNotEmpty() || deleteDialogIds.isNotEmpty() || nameModified) {
                LogUtils.debug("BF109", "add or update Label($label), add dialogs: ${addDialogIds.describeCollection()}," +
                        "delete dialogs: ${deleteDialogIds.describeCollection()},original dialogs: ${idsInLabel.describeCollection()}")
                labelManager.createOrUpdateLabel(
                    label,
                    addDialogIds,
                    deleteDialogIds
                ) { newLabel, code ->
                    loadingDialog?.dismiss()
                    // Only a non-null code of 0 counts as success; the result then carries
                    // newLabel.id from the callback.
                    if (code != null && code == 0) {
                        LogUtils.debug("BF109", "add or update label Label($newLabel) success")
                        returnResult(newLabel.id)
                    } else {
                        // Puts the old name back on the label so a retry compares against it. For
                        // a new label savedLabelName is null and the name is left as typed.
                        savedLabelName?.let { editingLabel?.name = it }
                        PopTipUtils.showShortToastRes(R.string.general_fail)
                    }
                }
            } else {
                // Nothing changed, so no save is made and the existing id is returned.
                loadingDialog?.dismiss()
                returnResult(label.id)
            }
        }
    }

    /**
     * Setting empty text fires afterTextChanged, which clears labelName, disables the right button
     * and hides the clear view.
     */
    private fun clearText(editText: EmojiAppCompatEditText, view: View) {
        editText.setText("", TextView.BufferType.NORMAL)
    }

    /**
     * Looks up each id and keeps only conversations that exist and whose isHasMessage is false.
     * The loading indicator is dismissed once the list is built.
     */
    private fun loadDialogsFromLabel(loading: DelayLoading, dialogIds: List<String>) {
        LogUtils.verbose("BF109_Tag", "load ${dialogIds.size} dialogs from label ${editingLabel?.id}")
        val messageManager = ConversationRouter.getInstance(userId)
        // More than 20 ids builds the list off the main thread; 20 or fewer builds it right away.
        updateEntities(dialogIds.size > 20) {
            dialogIds.mapNotNull {
                val conversation = messageManager.queryConversation(it, true)
                if (conversation != null && !conversation.isHasMessage) {
                    SettingListItem.Entity("", conversation)
                } else {
                    null
                }
            }.also { loading.dismiss() }
        }
    }

    /**
     * A row whose conversation has isHasMessage set only shows a toast. Any other row records its
     * readTime as recently used, in the group or contact manager depending on isGroupChat, and
     * then opens the conversation.
     */
    override fun onValueChanged(
        value: Conversation,
        entity: SettingListItem.Entity<Conversation>
    ) {
        val conversation = entity.extra
        if (conversation.isHasMessage) {
            PopTipUtils.showShortToastRes(R.string.chat_net_FORBIDDEN)
        } else {
            val readTime = conversation.readTime
            if (conversation.isGroupChat) {
                GroupPermissionManager.getInstance()
                        .saveRecentUseGroup(userId, readTime.toInt())
            } else {
                ContactManager.getInstance(userId).markContactClicked(readTime)
            }
            KeyboardUtils.hideKeyboard(window)
            conversation.openConversation(this)
        }
    }

    override fun onReset() {
        // A multi-select picker with no count limit. filterUids is built from the readTime of
        // every listed entity.
        val filterParam = FilterParam().apply {
            title = getString(R.string.setting_privacy_add_group_user)
            setExcludeMyStorage(false)
            setMultiSelectModel(true)
            setFlatLabels(true)
            maxSelectCount = Int.MAX_VALUE
            rightActionName = getString(R.string.common_save)
            filterUids = ArrayList(
                dialogAdapter.entities.map { it.extra.readTime }
            )
        }
        val messageManager = ConversationRouter.getInstance(userId)
        KeyboardUtils.hideKeyboard(this.window)
        SelectContactsActivity.launchActivity(
            this,
            filterParam,
            null
        ) { iContacts ->
            if (iContacts.isNullOrEmpty()) {
                return@launchActivity
            }
            LogUtils.verbose("BF109", "on select, iContacts:${iContacts.size}")
            val loading = showDelayLoading()
            updateEntities(iContacts.size > 20) {
                // Built inside the builder so the check against the current list happens when the
                // list is made; it drops picks already listed.
                val existingIds: Set<String> = this.dialogAdapter.entities.mapTo(mutableSetOf()) { entity ->
                    entity.extra.normalizedDialogId
                }
                iContacts.mapNotNull { contact ->
                    val isGroup = contact.contactType == 3
                    var entity: SettingListItem.Entity<Conversation>? = null
                    // Each contact is handled alone: a missing conversation, a duplicate or an
                    // exception skips only that contact and is logged.
                    try {
                        val conversation =
                            messageManager.getConversationById(contact.contactId.toLong(), isGroup)
                        if (conversation == null || conversation.isHasMessage) {
                            LogUtils.warn(
                                "BF109",
                                "conversation is invalid, skip contact ${contact.contactId}-${contact.displayName}"
                            )
                        } else if (existingIds.contains(conversation.normalizedDialogId)) {
                            // 已存在跳过
                            LogUtils.warn(
                                "BF109",
                                "conversation is already existed, skip contact ${contact.contactId}-${contact.displayName}"
                            )
                        } else {
                            entity = SettingListItem.Entity("", conversation)
                        }
                    } catch (t: Exception) {
                        LogUtils.errorWithThrowable(
                            "BF109",
                            "get conversation failed for ${contact.contactId}, is group:$isGroup",
                            t
                        )
                    }
                    entity
                }.also {
                    LogUtils.verbose(
                        "BF109",
                        "on select, entities:${it.size}"
                    )
                }.also {
                    loading.dismiss()
                }.let {
                    // New entities are added after the existing ones, and the joined list replaces
                    // the adapter's contents.
                    dialogAdapter.entities + it
                }
            }
        }
    }

    /**
     * Clicking a row removes it from the list; the stored membership changes only when done saves.
     */
    override fun onItemClick(entity: SettingListItem.Entity<Conversation>) {
        dialogAdapter.removeEntity(entity)
    }

    /**
     * No-op; rows leave the list only through onItemClick.
     */
    override fun onValueRemoved(value: Conversation, entity: SettingListItem.Entity<Conversation>) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler_view)
        try {
            // Reading the lazy property here makes a failed parse throw inside this try.
            inputParam
        } catch (e: Exception) {
            safeFinish()
            LogUtils.error("BF109", "can't get input param")
            return
        }
        val paramV = inputParam
        // In edit mode the title is the label's name. If no label matches the id, the title is
        // empty and the screen finishes below.
        val title = if (paramV is EditLabel) {
            val labelId = paramV.labelId
            editingLabel = labelManager.labels.find { TextUtils.equals(it.id, labelId) }
            savedLabelName = editingLabel?.name
            editingLabel?.name ?: ""
        } else {
            getString(R.string.create_tag)
        }
        if (TextUtils.isEmpty(title)) {
            safeFinish()
            LogUtils.error("BF109", "can't get title from $inputParam")
            return
        }
        setupTitleBar(
            rightButton = if (inputParam is AddLabel) R.string.markd_create else R.string.done,
            onRightCLickListener = ::done, strTitle = title
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val header =
            LayoutInflater.from(this).inflate(R.layout.view_edit_label_header, recyclerView, false)
        val editText = header.findViewById<EmojiAppCompatEditText>(R.id.edittext)
        val clear = header.findViewById<View>(R.id.clear)
        // Caps typing at maxTagCharacters, the same limit done checks.
        editText.filters = arrayOf(InputFilter.LengthFilter(maxTagCharacters))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // labelName is trimmed but isEmpty checks the raw text. For example, typing only
                // spaces leaves the button disabled while the clear view stays visible.
                labelName = editable?.toString()?.trim() ?: ""
                val isEmpty = TextUtils.isEmpty(editable)
                setRightButtonEnabled(labelName.isNotEmpty())
                clear.setGone(isEmpty)
            }
        })
        val tagNameFromEdit = editingLabel?.name ?: ""
        // setText fires the watcher, so labelName and the button state start from the existing
        // name; in add mode the button starts disabled.
        editText.setText(tagNameFromEdit, TextView.BufferType.NORMAL)
        clear.setOnClickListener {
            clearText(editText, it)
        }
        // Adding without preselected conversations shows only the header. Editing, or adding with
        // includePreselectConversation, shows the header followed by the conversation list.
        if (inputParam is AddLabel && !(inputParam as AddLabel).includePreselectConversation) {
            recyclerView.adapter = SingleViewAdapter(header)
        } else {
            recyclerView.adapter = ConcatAdapter(
                dialogAdapter
            ).prependView(header)
            // Only an existing label loads its stored conversations; an added label starts with an
            // empty list here.
            editingLabel?.also {
                val loading = showDelayLoading()
                labelManager.fetchDialogIdsByLabel(it.id) { dialogIds ->
                    loadDialogsFromLabel(loading, dialogIds)
                }
            }
            // When scrolling stops, positions that the view factory recorded in pendingPositions
            // are refreshed if they are on screen.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val valueAdapter =
                            (dialogAdapter.viewFactory as ConversationSettingAdapter)

                        val failedPositions = valueAdapter.pendingPositions
                        if (failedPositions.isEmpty()) {
                            return
                        }
                        val layoutManager =
                            recyclerView.layoutManager as LinearLayoutManager
                        val range = layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()
                        val onScreenPositions =
                            failedPositions.filter { it in range }
                        if (onScreenPositions.isEmpty()) {
                            // 屏幕外不用通知
                            LogUtils.info(
                                "BF109_Tag",
                                "[OnScrollIdle] all failed update positions is not on screen, can be discard"
                            )
                        } else {
                            // One contiguous range covers every on-screen position. For example,
                            // [9,5,7] gives start 5 and count 5, so 6 and 8 are refreshed as well.
                            onScreenPositions.sorted().let {
                                val positionStart = it.first()
                                val itemCount = it.last() - it.first() + 1
                                LogUtils.info(
                                    "BF109_Tag",
                                    "[OnScrollIdle] notify failed load positions, start:$positionStart, count:$itemCount"
                                )
                                dialogAdapter.notifyItemRangeChanged(positionStart + 2, itemCount)
                            }
                        }
                        // Cleared whether the positions were refreshed or dropped, so each
                        // recorded position is handled at most once.
                        failedPositions.clear()
                    }
                }
            })
        }
    }

    /**
     * Dismisses any visible loading indicator and cancels an async load so it cannot set the list
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        pendingWork?.cancel()
    }
}
