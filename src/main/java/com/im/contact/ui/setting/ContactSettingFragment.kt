/*
 * Shows the settings screen for one contact by handing a ContactSettingViewModel and the fragment
 * itself to the data-binding layout, whose public methods open other screens or dialogs or ask the
 * view model to act. onViewCreated reads the ContactBean and optional group id that newInstance
 * put in the arguments, initializes the view model, observes its toast, loading and result-event
 * LiveData, registers the ringtone launcher and then loads data. The view model reports finished
 * operations as numeric codes on resultEvent, which the fragment turns into toasts, activity
 * results or finishing the host. Head image and privacy results come back through onActivityResult
 * under request codes 545 and 546, while the ringtone screen reports through its own launcher.
 */
package com.im.contact.ui.setting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.zenlenix.BaseActivity
import com.zenlenix.database.Conversation
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.recent.ConversationManager
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.mute.MuteSelectDialog
import com.im.common.ktx.getStringWithArgs
import com.im.common.media.picker.PickImageDialog
import com.im.contact.dialog.ConfirmDialog
import com.im.contact.dialog.SyncChatHistoryDialog
import com.im.contact.model.ContactBean
import com.im.contact.ui.ContactEditRemarkActivity
import com.im.contact.ui.ContactPrivacySettingActivity
import com.im.contact.utils.ContactDialogUtils
import com.im.databinding.FragmentContactSettingBinding
import com.im.main.CurrentUser
import com.im.main.MainActivity
import com.im.setting.appearance.ui.launchActivity
import com.im.setting.notification.ui.SettingRingtoneActivity

class ContactSettingFragment : Fragment() {

    private lateinit var binding: FragmentContactSettingBinding
    /**
     * Set only after onViewCreated finds a ContactBean, so every public method that reads vm
     * depends on that check having passed.
     */
    private lateinit var vm: ContactSettingViewModel
    /**
     * Built on the first showReportDialog call and reused afterwards; onDestroyView checks
     * isInitialized before dismissing it.
     */
    private lateinit var reportContactDialog: ReportContactDialog
    /**
     * Holds the last sync-history dialog so that a new request and onDestroyView can dismiss it.
     */
    private var dialog: Dialog? = null
    private lateinit var editRingtone: ActivityResultLauncher<Intent>
    /**
     * Read once when the fragment is constructed and passed to the view model, conversation lookup
     * and sync dialogs.
     */
    private val currentUserId: Long = CurrentUser.getUserId()

    private fun hideKeyboard() {
        if (isDetached) {
            return
        }
        val activity = requireActivity()
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Returns without doing anything when no view in the activity has focus, because there is
        // no window token to hide the keyboard from.
        val windowToken = activity.currentFocus?.windowToken ?: return
        inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Returns the view model's conversation id, or shows the not-found toast and returns null so
     * callers can stop.
     */
    private fun getContactId(): String? {
        return vm.conversationId
            ?: run {
                PopTipUtils.showShortToast(getString(R.string.chat_net_DIALOG_NOT_FOUND))
                null
            }
    }

    /**
     * Both callers, clearChatHistory and forwardContact, return silently when this yields null;
     * the toast has already come from getContactId.
     */
    private fun getConversation(): Conversation? =
        getContactId()?.let {
            ConversationRouter.getInstance(currentUserId).findConversation(it, false)
        }

    /**
     * 头像选择
     */
    fun openHeadImagePicker() {
        if (isDetached) {
            return
        }
        // Asks for a single cropped image. A picked file comes back through onActivityResult under
        // REQUEST_HEAD_IMAGE, while the listener given here calls updatePhoto with null.
        val options = PickImageDialog.PickOptions()
        options.titleRes = R.string.set_head_image
        options.needCrop = true
        options.multiSelect = false
        PickImageDialog.showWithListener(requireContext(), REQUEST_HEAD_IMAGE, options, true) {
            vm.updatePhoto(null)
        }
        hideKeyboard()
    }

    /**
     * 修改备注
     */
    fun editRemark() {
        if (isDetached) {
            return
        }
        ContactEditRemarkActivity.start(
            requireContext(),
            vm.bean.displayName,
            vm.bean.contactIdL
        )
    }

    /**
     * 进入隐私设置
     */
    fun openPrivacySettings() {
        if (isDetached) {
            return
        }
        // Started with REQUEST_PRIVACY_SETTING so that its result is handled in onActivityResult
        // instead of the ringtone launcher.
        ContactPrivacySettingActivity.LAUNCHER.startForContact(
            requireActivity(),
            REQUEST_PRIVACY_SETTING,
            vm.bean.contactIdL,
            vm.bean.displayName
        )
    }

    /**
     * 进入铃声设置
     */
    fun openRingtoneEditor() {
        if (isDetached) {
            return
        }
        // The result goes to the editRingtone launcher registered in onViewCreated, which reloads
        // the view model data on RESULT_OK.
        editRingtone.launchActivity(SettingRingtoneActivity::class.java) {
            it.putExtra("ringtoneType", RowNotificationSetting.Type.PrivateException)
            it.putExtra("refId", vm.bean.contactIdL)
        }
    }

    /**
     * 移入/移出黑名单
     */
    fun toggleBlacklist() {
        if (isDetached) {
            return
        }
        // Holds the target state, the inverse of the current one. For example, a contact not yet
        // blacklisted gives true, so the add tip is shown and addToBlacklist runs on confirm.
        val isInBlackList = !vm.bean.isInBlackList
        val tips = getString(
            if (isInBlackList) {
                R.string.contact_add_blacklist_tip
            } else {
                R.string.contact_remove_blacklist_tip
            }
        )
        ContactDialogUtils.showConfirmDialogWithTitle(requireContext(), tips, null, { _, _ ->
            if (isInBlackList) {
                vm.addToBlacklist()
            } else {
                vm.removeFromBlacklist()
            }
        }, null)
    }

    fun clearChatHistory() {
        if (isDetached) {
            return
        }
        val conversation = getConversation() ?: return
        // The callback passed to the delete dialog is empty, so nothing on this screen is
        // refreshed afterwards.
        ConversationManager.showDeleteConversationDialog(requireContext(), conversation) {
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results and results arriving while detached are ignored for both
        // request codes.
        if (resultCode != Activity.RESULT_OK || isDetached) return

        when (requestCode) {
            REQUEST_HEAD_IMAGE -> {
                // 头像
                hideKeyboard()
                // The picked path is read from the "file_path" extra and may be null if the extra
                // is absent.
                vm.updatePhoto(data?.getStringExtra("file_path"))
            }
            REQUEST_PRIVACY_SETTING -> {
                // 上一个页面可能有改变隐私设置
                PopTipUtils.showActivityOptionDialog(requireActivity() as BaseActivity, true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentContactSettingBinding.inflate(inflater, container, false)
        // Uses the view's lifecycle so LiveData bound in the layout stops updating once the view
        // is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::reportContactDialog.isInitialized) {
            reportContactDialog.dismiss()
        }
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // API 33 and later use the typed getSerializable; older versions cast the untyped result.
        // A missing or wrong-type bean shows a dialog whose button finishes the activity, and the
        // return skips all later setup.
        val bean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable("data", ContactBean::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getSerializable("data") as? ContactBean
        } ?: run {
            ContactDialogUtils.showMessageDialog(
                requireContext(),
                null,
                getString(R.string.contact_not_found),
                { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    requireActivity().finish()
                })
            return
        }

        vm = ViewModelProvider(this).get(ContactSettingViewModel::class.java)
        // getLong gives 0 when the key is absent; the value is null only when there are no
        // arguments, and that case also becomes 0.
        val groupId = arguments?.getLong("group_id")
        vm.initialize(
            currentUserId,
            bean,
            groupId = groupId ?: 0,
            lifecycleOwner = viewLifecycleOwner
        )
        vm.toastMessage.observe(viewLifecycleOwner) { errMsg ->
            if (!isDetached) {
                PopTipUtils.showShortToast(errMsg)
            }
        }
        vm.loadingState.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                PopTipUtils.showDefaultLoadingDialog()
            } else {
                PopTipUtils.hideLoadingDialog()
            }
        }
        // Each event is a pair of an operation code and optional data; codes not listed in the
        // when block are only logged.
        vm.resultEvent.observe(viewLifecycleOwner) {
            val finishOp = it.first
            val data = it.second
            if (isDetached) {
                return@observe
            }
            LogUtils.log("BF109", "receive op finish signal:$finishOp")
            when (finishOp) {
                // Removing the friend sends the user to the main activity with an intent flagged
                // to close the current dialog.
                256 -> {
                    PopTipUtils.showShortToastRes(R.string.remove_friend_success)
                    val intent = Intent()
                    intent.putExtra("need_close_current_dialog", true)
                    intent.action = "need_close_current_dialog"
                    MainActivity.startMainWithIntent(requireContext(), intent)

                }
                257 -> {
                    PopTipUtils.showShortToastRes(R.string.add_blacklist_success)
                    val activity = requireActivity()
                    // Reports 8193 to whoever started the host activity before finishing it.
                    activity.setResult(8193)
                    activity.finish()
                }
                258 -> {
                    PopTipUtils.showShortToastRes(R.string.remove_blacklist_success)
                    requireActivity().finish()
                }
                259 -> {
                    // Code 259 follows a report that was sent from reportContactDialog.
                    reportContactDialog.showToast()
                    reportContactDialog.dismiss()
                }
                260 -> {
                    // Any data that is not a Boolean true is treated as false.
                    PopTipUtils.showCurrentOptionDialog(data as? Boolean == true)
                }
                261 -> requireActivity().finish()
            }
        }
        editRingtone = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only a successful result from the ringtone screen reloads data.
            if (it.resultCode != Activity.RESULT_OK) {
                return@registerForActivityResult
            } else {
                vm.loadData()
            }
        }

        // The view model and fragment are given to the binding before the first load, so layout
        // handlers can reach them.
        binding.setViewModel(vm)
        binding.setFragment(this)
        vm.loadData()
    }

    fun removeFriend() {
        if (isDetached) {
            return
        }
        val bean = vm.bean
        // vm::deleteFriend is the action the confirm dialog runs; the dialog shows a checkbox and
        // targets the contact by its numeric id and display name.
        ConfirmDialog(
            requireContext(),
            vm::deleteFriend
        ).run {
            setContent(getStringWithArgs(R.string.remove_friend_tip, bean.displayName))
            setCheckBoxVisible(true)
            setCheckText(getString(R.string.str_both_check_hit))
            setTarget(bean.contactIdL.toString(), false, bean.displayName)
            show()
        }
    }

    /**
     * 免打扰设置
     */
    fun forwardContact() {
        if (isDetached) {
            return
        }
        val conversation = getConversation() ?: return
        // Reloads the view model data when the dialog calls back, whatever values it passes.
        MuteSelectDialog(requireContext(), conversation)
            .setMode(1)
            .setCallback { _, _ ->
                vm.loadData()
            }.show()
    }

    /**
     * 举报用户
     */
    fun showReportDialog() {
        if (isDetached) {
            return
        }
        // The listener forwards the chosen id and reason to opReportContact, whose result returns
        // as code 259 on resultEvent.
        if (!::reportContactDialog.isInitialized) {
            reportContactDialog = ReportContactDialog(requireContext()).apply {
                setOnReportListener { id, reason ->
                    vm.opReportContact(id, reason)
                }
            }
        }
        reportContactDialog.show()
    }

    /**
     * 同步聊天记录
     */
    fun showSyncChatHistoryDialog() {
        if (isDetached) {
            return
        }
        // Only a BaseActivity host can create the sync dialog; any other host makes this a no-op.
        val activity = requireActivity() as? BaseActivity ?: return
        // Dismisses any earlier sync dialog before another is created.
        dialog?.dismiss()
        // A positive group id picks the group variant. For example, newInstance called without
        // relatedGroupId stores 0, so the contact variant below is used.
        if (vm.groupId > 0) {
            SyncChatHistoryDialog.createDialog(
                currentUserId,
                vm.contactId,
                vm.groupId,
                activity
            ) {
                // A null result with a live host shows the not-found toast. Otherwise the result
                // is stored and shown only while the view and host are alive; a null one is not shown.
                if (it == null && !isDetached
                    && !requireActivity().isDestroyed
                    && !requireActivity().isFinishing
                ) {
                    PopTipUtils.showShortToastRes(R.string.chat_net_DIALOG_NOT_FOUND)
                } else if (view != null && !activity.isDestroyed && !activity.isFinishing) {
                    dialog = it
                    dialog?.show()
                }
            }
        } else {
            // Handles its result exactly as the group branch above does.
            SyncChatHistoryDialog.createDialogForContact(currentUserId, vm.contactId, activity) {
                if (it == null && !isDetached
                    && !requireActivity().isDestroyed
                    && !requireActivity().isFinishing
                ) {
                    PopTipUtils.showShortToastRes(R.string.chat_net_DIALOG_NOT_FOUND)
                } else if (view != null && !activity.isDestroyed && !activity.isFinishing) {
                    dialog = it
                    dialog?.show()
                }
            }
        }
    }

    companion object {
        val TAG = "BF109_${ContactSettingFragment::class.java.simpleName}"
        private const val REQUEST_HEAD_IMAGE = 545
        private const val REQUEST_PRIVACY_SETTING = 546
        const val PAGE_SIZE = 5

        @JvmStatic
        fun newInstance(target: ContactBean, relatedGroupId: Long = 0L) =
            ContactSettingFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("data", target)
                    putLong("group_id", relatedGroupId)
                }
            }
    }
}
