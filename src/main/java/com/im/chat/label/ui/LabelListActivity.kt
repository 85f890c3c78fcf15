/*
 * Shows the current account's labels and lets the user search, drag to reorder, delete one or
 * many, and add or edit labels through an activity-result contract. loadLabels reads labels from
 * labelManager and filters them with SearchHelper. Small lists are filtered inline and larger ones
 * inside a work task. refreshLabels then hands entities to the adapter, whose data observer calls
 * updateEditState to sync the binding flags and the toolbar button. Back presses go through
 * getBackAction, which undoes search text, selection mode and the keyboard before finishing. Two
 * event handlers reload the list when labels change.
 */
package com.im.chat.label.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.BaseActivity
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.R
import com.im.chat.label.Label
import com.im.chat.label.LabelManger
import com.im.common.activity.BaseUI
import com.im.common.dialog.CommonDialog
import com.im.common.ktx.EventCompat
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.setGone
import com.im.common.ktx.DelayLoading
import com.im.common.ktx.createLoadingWithDelay
import com.im.common.ktx.getToolBarRightButton
import com.im.common.ktx.setupToolBarWithModifier
import com.im.common.ktx.work
import com.im.contact.utils.ContactErrorTips
import com.im.databinding.ActivityLabelListBinding
import com.im.main.CurrentUser
import com.im.search.SearchHelper
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem
import kotlin.math.max

class LabelListActivity : BaseUI() {
    /**
     * Captured once when the activity is constructed; labelManager and the adapter are both bound
     * to this account.
     */
    private val accountId = CurrentUser.getUserId()
    private val labelManager = LabelManger.getInstance(accountId)
    /**
     * Assigned in onCreate; launching before that would throw on the uninitialized lateinit.
     */
    private lateinit var requireAdd: ActivityResultLauncher<EditLabelParam>
    private var dialog: Dialog? = null
    /**
     * Holds the in-flight async search so the next loadLabels or onDestroy can cancel it before
     * newer results are produced.
     */
    private var searchJob: TaskRunner.TaskCallback? = null
    private var searchLoading: DelayLoading? = null
    /**
     * Lazy, so it is first built when onCreate assigns it to the list view, after binding exists;
     * its observer reads binding through updateEditState.
     */
    private val adapter: LabelListAdapter by lazy { createLabelListAdapter() }
    private lateinit var binding: ActivityLabelListBinding
    /**
     * Trimmed text, so whitespace-only input counts as no keyword.
     */
    private val searchKeyword: CharSequence
        get() = binding.searchEdit.text?.trim() ?: ""

    @OnBackPressedAction
    private fun getBackAction(): Int {
        return when {
            !TextUtils.isEmpty(searchKeyword) -> OnBackPressedAction.REVERT_SEARCH
            binding.searching == true -> OnBackPressedAction.REVERT_EDIT
            isKeyboardShown(this) -> OnBackPressedAction.REVERT_KEYBOARD
            else -> OnBackPressedAction.FINISH
        }
    }

    /**
     * With no argument it keeps the current mode and only refreshes derived flags; passing a value
     * switches mode.
     */
    private fun updateEditState(searching: Boolean = binding.searching == true) {
        val count: Int = LabelManger.getInstance(accountId).getLabels().size
        val limit = resources.getInteger(R.integer.max_tag_count)

        // Once the label count reaches max_tag_count, selectAll turns false and the adapter's add
        // action is hidden.
        val selectAll = count < limit
        if (binding.selectAll != selectAll) {
            binding.selectAll = selectAll
        }
        adapter.setActionShown(selectAll && !searching)

        // Runs only on a real mode change, so the selection is cleared only when leaving selection
        // mode, not on every data refresh.
        if (binding.searching != searching) {
            binding.searching = searching
            adapter.setDeletable(!searching)
            adapter.isDragEnabled = !searching
            adapter.interactive = searching
            getToolBarRightButton(this)?.setText(if (searching) R.string.done else R.string.chat_edit)
            if (!searching) {
                adapter.setSelection(null)
                binding.selectedCount = 0
            }
        }

        // Without a keyword, editMode is true only when there are no labels; with a keyword, it is
        // true when nothing is selected, and it drives the toolbar right button through setGone.
        val editMode = if (TextUtils.isEmpty(searchKeyword)) {
            count == 0
        } else {
            (adapter.selection?.size ?: 0) == 0
        }

        if (binding.editMode != editMode) {
            binding.editMode = editMode
            getToolBarRightButton(this)?.setGone(editMode)
        }
    }

    /**
     * Marker annotation for the int results of getBackAction; the constants are compared by value
     * in onBackPressed.
     */
    private annotation class OnBackPressedAction {
        companion object {
            const val FINISH = 0
            const val REVERT_KEYBOARD = 1
            const val REVERT_EDIT = 2
            const val REVERT_SEARCH = 3
        }
    }

    private fun createLabelListAdapter(): LabelListAdapter {
        val dragInteraction = object : LabelListAdapter.DragInteraction {
            // Set while an order update is pending so canDrag refuses a second drag until
            // labelManager answers.
            private var dragging: Boolean = false
            override fun canDrag(): Boolean {
                return !dragging
            }
            override fun onOrderChanged(sortedLabels: List<Label>) {
                // An empty or single-item list has no order to save.
                if (sortedLabels.size <= 1) {
                    return
                }
                LogUtils.verbose(TAG, "on drag label finish")
                dragging = true
                work {
                    var newList: List<Label> = sortedLabels
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        //put the reordered search results back into the slots they take in the full list
                        val originList: MutableList<Label> = labelManager.getLabels()
                        val reorderedList = ArrayList<Label>(originList)
                        // Example: full list [A,B,C,D], search shows [B,D] and the user drags it
                        // to [D,B]; the slots are [1,3], so D goes to 1 and B to 3, giving
                        // [A,D,C,B]. A label not found (index -1) is mapped to slot 0.
                        val changedIndexList: List<Int> = sortedLabels.map { max(0, originList.indexOf(it)) }.sorted()
                        sortedLabels.forEachIndexed { index, label -> reorderedList[changedIndexList[index]] = label }
                        newList = reorderedList
                    }

                    labelManager.updateLabelsList(newList) { success ->
                        LogUtils.verbose(TAG, "update label list:$success")
                        // Cleared on both success and failure so dragging is re-enabled either
                        // way.
                        dragging = false
                        if (!success) {
                            ContactErrorTips.showGeneralError()
                        }
                    }
                }
            }

        }

        val adapter = LabelListAdapter(accountId, dragInteraction)
        // Every kind of adapter change recomputes the edit state, since label count and selection
        // feed selectAll and editMode.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                updateEditState()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                updateEditState()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                updateEditState()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                updateEditState()
            }
        })
        adapter.itemListener = object : SettingItemListener<Label> {
            override fun onItemClick(entity: SettingListItem.Entity<Label>) {
                // Deletion is deferred until the user confirms; on success the whole list is
                // reloaded with the current keyword.
                val requireDelete: () -> Unit = {
                    labelManager.deleteLabel(entity.extra) { success ->
                        if (success) {
                            loadLabels()
                            LogUtils.verbose(TAG, "delete success")
                        } else {
                            ContactErrorTips.showGeneralError()
                        }
                    }
                }
                showConfirmDialog(R.string.delete_tag, R.string.tag_delete_tip, requireDelete)
            }

            // A plain click (outside edit mode) opens the label; in edit mode a click selects.
            override fun onValueChanged(value: Label, entity: SettingListItem.Entity<Label>) {
                // The edit screen's non-null result makes the requireAdd callback reload the list.
                requireAdd.launch(EditLabel(value.id))
            }

            override fun onValueSelected(value: Label, entity: SettingListItem.Entity<Label>) {
                // Mirrors the adapter's selection size, using 0 when there is no selection.
                binding.selectedCount = adapter.selection?.size ?: 0
            }

            override fun onValueRemoved(value: Label, entity: SettingListItem.Entity<Label>) {
                binding.selectedCount = adapter.selection?.size ?: 0
            }

            override fun onReset() {
                //launch add label activity
                launchAddLabel()
            }
        }
        return adapter
    }

    private fun showConfirmDialog(@StringRes title: Int, @StringRes desc: Int, run: () -> Unit) {
        // Dismisses any earlier dialog first, so the field holds at most one; only the right
        // button runs the action.
        dialog?.dismiss()
        val builder = CommonDialog.Builder(this)
        builder.setTitleRes(title)
        builder.setMessageRes(desc)
        builder.setRightButtonAction(R.string.ok) { _, _ -> run() }
        dialog = builder.build()
        dialog?.show()
    }

    /**
     * Defaults to the current search text; onPageEnterAnimEnd passes an empty key to show every
     * label.
     */
    private fun loadLabels(keyword: CharSequence? = searchKeyword) {
        if (isDestroyed || isFinishing) {
            return
        }

        // Cancels a pending search and its loading indicator so older results cannot overwrite
        // this load.
        searchJob?.cancel()
        searchLoading?.shutdown()
        val allLabels: List<Label> = labelManager.getLabels()
        if (TextUtils.isEmpty(keyword)) {
            val list = allLabels.map { SettingListItem.Entity(it.name, it) }
            LogUtils.debug(TAG, "load labels(directly), load:" + list.size)
            refreshLabels(this, list)
            return
        }

        // Fewer than 30 labels are filtered inline; at 30 or more the search runs inside a work
        // task with a delayed loading indicator.
        if (allLabels.size < 30) {
            //search sync
            val entityList = SearchHelper.searchLabels(keyword, allLabels).map { SettingListItem.Entity(it.name, it) }
            LogUtils.debug(TAG, "search labels(sync), key=$keyword, result=${entityList.size}")
            refreshLabels(this, entityList)
            return
        }
        //search async
        val loading = createLoadingWithDelay()
        searchLoading = loading
        searchJob = work {
            val list = SearchHelper.searchLabels(keyword, allLabels).map { SettingListItem.Entity(it.name, it) }
            loading.shutdown()
            // The task may finish on the main thread, in which case it refreshes directly;
            // otherwise it posts a SearchResultPoster.
            if (ApplicationUtil.isMainThread()) {
                if (!isDestroyed && !isFinishing && !isCanceling) {
                    LogUtils.debug(TAG, "search labels(async), key=$keyword, result=${list.size}")
                    refreshLabels(this@LabelListActivity, list)
                }
            } else {
                ApplicationUtil.runOnMain(SearchResultPoster(this@LabelListActivity, this, keyword, list))
            }
        }
    }

    /**
     * Re-checks activity state and cancellation when it runs on the main thread, because the
     * activity may finish or a newer search may cancel this one between posting and running.
     */
    private class SearchResultPoster(
        private val activity: LabelListActivity,
        private val callback: TaskRunner.TaskCallback,
        private val keyword: CharSequence?,
        private val list: List<SettingListItem.Entity<Label>>
    ) : Runnable {
        override fun run() {
            if (!activity.isDestroyed && !activity.isFinishing && !callback.isCanceling) {
                LogUtils.debug(TAG, "search labels(async), key=$keyword, result=${list.size}")
                refreshLabels(activity, list)
            }
        }
    }

    companion object {
        private const val TAG = "BF109"

        @JvmStatic
        fun launch(ctx: Context) {
            ctx.startActivity(Intent(ctx, LabelListActivity::class.java))
        }

        private fun refreshLabels(activity: LabelListActivity, list: List<SettingListItem.Entity<Label>>) {
            // RecyclerView does not accept adapter updates while it computes layout, so the update
            // is posted to run after the current pass.
            if (activity.binding.listView.isComputingLayout) {
                activity.binding.listView.post {
                    activity.adapter.setEntities(list)
                }
            } else {
                activity.adapter.setEntities(list)
            }
        }

        /**
         * Treats the window as having a keyboard when more than 15% of the root height is outside
         * the visible frame; e.g. root 2000 px, visible 1200 px gives 800 px, which is over 300,
         * so it returns true.
         */
        private fun isKeyboardShown(activity: LabelListActivity): Boolean {
            val rect = Rect()
            val contentView = activity.findViewById<View>(android.R.id.content)
            val rootView = contentView.rootView
            rootView.getWindowVisibleDisplayFrame(rect)
            val location = IntArray(2)
            contentView.getLocationOnScreen(location)
            val rootViewHeight = rootView.rootView.height
            val keypadHeight = rootViewHeight - rect.height()
            return keypadHeight > rootViewHeight * 0.15
        }

        private fun hideKeyboard(activity: LabelListActivity) {
            // Without an input method service it returns without clearing focus.
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return
            inputMethodManager.hideSoftInputFromWindow(activity.binding.searchEdit.windowToken, 0)
            activity.binding.searchEdit.clearFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(this)
        binding = ActivityLabelListBinding.inflate(inflater)
        setContentView(binding.root)
        setHideKeyboardOnTouch(true)
        // The toolbar right button toggles selection mode by passing the opposite of the current
        // flag.
        setupToolBarWithModifier(R.string.chat_tags, null, 0, R.string.chat_edit, true) { updateEditState(binding.searching != true) }
        binding.lifecycleOwner = this

        binding.listView.adapter = adapter
        // A null result means nothing to apply; any other result reloads with the current keyword.
        requireAdd = registerForActivityResult(EditLabelContract()) {
            LogUtils.verbose(TAG, "on edit label contract result: $it")
            if (it == null) {
                return@registerForActivityResult
            }
            loadLabels()
        }
        binding.searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The tag stores the last trimmed key, so edits that leave the trimmed text
                // unchanged, such as adding a trailing space, trigger no reload.
                val last = binding.searchEdit.getTag(R.id.extraViewTag1) as? CharSequence ?: ""
                val key = s?.trim()
                if (!TextUtils.equals(key, last)) {
                    binding.searchEdit.setTag(R.id.extraViewTag1, key)
                    loadLabels(key)
                }
            }
        })


        binding.setLabelListActivity(this)
        binding.selectedCount = 0
        // Starts outside selection mode with nothing selected, which also sets the toolbar text
        // and button visibility.
        updateEditState(false)

        //register observer
        val observer = EventActionManager.Observer(accountId)
        // Handlers are tied to the activity lifecycle, so events stop reaching this screen when
        // the lifecycle ends.
        EventCompat.bindToLifecycle(
            observer.addHandler("action_label_list_change", LabelListChangeListener(true, this))
                .addHandler("LOAD_LOCAL_CONVERSATION_FINISH", LocalLoadFinishListener(true, this)),
            lifecycle
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending search and locks the adapter so late callbacks do not update a
        // destroyed screen.
        searchJob?.cancel()
        adapter.isLocked = true
        dialog?.dismiss()
    }

    override fun onPageEnterAnimEnd() {
        super.onPageEnterAnimEnd()
        // The first load waits for the enter animation and always shows the full list.
        loadLabels("")
    }

    override fun onBackPressed() {
        val action = getBackAction()
        LogUtils.verbose(TAG, "on back pressed action:$action")
        when (action) {
            OnBackPressedAction.FINISH -> super.onBackPressed()
            OnBackPressedAction.REVERT_KEYBOARD -> hideKeyboard(this)
            OnBackPressedAction.REVERT_EDIT -> updateEditState(false)
            OnBackPressedAction.REVERT_SEARCH -> {
                // Clearing the text fires afterTextChanged, which reloads the full list because
                // the trimmed key changes to empty.
                binding.searchEdit.setText(null, TextView.BufferType.NORMAL)
                binding.searchEdit.clearFocus()
                hideKeyboard(this)
            }
        }
    }

    override fun onSwipeFinish() {
        super.onSwipeFinish()
        // When there is state to undo, this calls the superclass back handling directly and skips
        // the unwinding steps in onBackPressed.
        if (getBackAction() != OnBackPressedAction.FINISH) {
            super.onBackPressed()
        }
    }

    fun launchAddLabel() {
        requireAdd.launch(AddLabel(true))
    }

    /**
     * Rewrites the whole label list without the selected labels in one update rather than deleting
     * each one; with no selection the confirmed action does nothing.
     */
    fun batchDelete() {
        val function: () -> Unit = {
            adapter.selection?.let {
                // minus with a set removes every label that is in the selection.
                val newList = ArrayList<Label>(labelManager.getLabels().minus(it.toSet()))
                val loading = createLoadingWithDelay()
                LogUtils.info(TAG, "batch delete:" + it.size)
                labelManager.updateLabelsList(newList) { success ->
                    LogUtils.info(TAG, "batch delete success? $success")
                    loading.shutdown()
                    if (success) {
                        // Selection is reset before reloading, so the observer sees zero selected
                        // when it recomputes the edit state.
                        adapter.setSelection(null)
                        binding.selectedCount = 0
                        loadLabels()
                    } else {
                        ContactErrorTips.showGeneralError()
                    }
                }
            }
        }
        showConfirmDialog(R.string.delete_tag, R.string.tag_delete_multiple_tip, function)
    }

    class LabelListChangeListener(enabled: Boolean, private val activity: LabelListActivity) : EventHandler(enabled) {
        protected override fun handle(event: EventActionManager.Event?) {
            // Reloads only while BaseActivity.instance is this activity; events arriving at other
            // times are ignored.
            if (BaseActivity.instance == activity) {
                LogUtils.verbose(TAG, "[OnLabelListChange]")
                activity.loadLabels()
            }
        }
    }

    class LocalLoadFinishListener(enabled: Boolean, private val activity: LabelListActivity) : EventHandler(enabled) {
        protected override fun handle(event: EventActionManager.Event?) {
            // Same check as the label-change handler: the reload happens only when this activity
            // is BaseActivity.instance.
            if (BaseActivity.instance == activity) {
                LogUtils.verbose(TAG, "[K_LOAD_LOCAL_FINISH]")
                activity.loadLabels()
            }
        }
    }
}
