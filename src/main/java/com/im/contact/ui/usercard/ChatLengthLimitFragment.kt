/*
 * Lets the user choose a message length limit and a keep-days limit, either for a conversation
 * given by id or for a DialogMessageLimit passed in and handed back as the activity result.
 * parseIntent picks one of two view models by whether the intent has "dialog_id", binds the parsed
 * ChatLimitViewModel into it and sets that view model as the layout's listener. Two cached bottom
 * dialogs write the chosen length or days into vm.limit. onAttachActivity runs the view model's
 * submit, which either returns a rebuilt DialogMessageLimit as the result or sends the change
 * through ConversationRouter. binding has to be inflated before parseIntent runs.
 */
package com.im.contact.ui.usercard

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenlenix.BaseActivity
import com.zenlenix.database.Conversation
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.chat.recent.ConversationRouter
import com.im.chat.recent.ConversationUtils
import com.im.common.ktx.DelayLoading
import com.im.common.ktx.createLoadingWithDelay
import com.im.common.ktx.getStringWithArgs
import com.im.contact.model.ChatLimitViewModel
import com.im.contact.utils.ContactErrorTips
import com.im.contact.view.BottomOptionsDialog
import com.im.databinding.FragmentChatLengthLimitBinding
import com.im.main.CurrentUser
import im.DialogMessageLimit

/**
 * 消息长度/时效限制页。
 */
class ChatLengthLimitFragment : UsercardBaseFragment() {

    /**
     * Set in onCreateView; parseIntent and onViewCreated both read it, so neither may run before
     * the view is inflated.
     */
    private lateinit var binding: FragmentChatLengthLimitBinding
    /**
     * Assigned only in parseIntent; getTitle checks isInitialized because the title can be asked
     * for before that.
     */
    private lateinit var vm: LengthLimitViewModel


    /**
     * Both dialogs are built on the first tap and reused after that; they are kept in fields so a
     * back press can dismiss them.
     */
    private var lengthDialog: BottomOptionsDialog<Int>? = null
    private var keepDialog: BottomOptionsDialog<Int>? = null

    // 两个底部面板都要交给 dismissDialog 处理，任一返回 true 即拦截返回
    override fun shouldInterceptBack(): Boolean {
        var interceptBack = false
        // The dismissDialog call sits left of || so it runs even when interceptBack is already
        // true; with the operands swapped, short-circuiting would leave the second dialog open.
        interceptBack = lengthDialog.dismissDialog() || interceptBack
        interceptBack = keepDialog.dismissDialog() || interceptBack
        return interceptBack
    }

    override fun onAttachActivity(activity: BaseActivity) {
        // submit is an extension declared inside the view model, so with(vm) brings it into scope
        // and the activity becomes the receiver that gets setResult and finish.
        with(vm) { activity.submit() }
    }


    // vm 尚未创建时没有标题
    override fun getTitle(): String? {
        return if (::vm.isInitialized) vm.buildTipText() else null
    }

    /**
     * 解析入口意图：有会话 id 时按会话限制处理，否则按新建会话的限制处理。
     */
    override fun parseIntent(intent: Intent): ChatLimitViewModel? {
        // ViewModelProvider(this) scopes the model to this fragment, so a later call for the same
        // class returns the existing instance.
        vm = if (intent.hasExtra("dialog_id")) {
            ViewModelProvider(this)[ConversationLimitViewModel::class.java]
        } else {
            ViewModelProvider(this)[MessageLimitViewModel::class.java]
        }
        val limitViewModel = vm.bindIntent(intent)
        // bindIntent has run first, so the listener sees a bound limit whenever parseLimit
        // succeeded; when it returned null, limit stays unset.
        binding.setListener(vm)
        return limitViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentChatLengthLimitBinding.inflate(inflater, parent, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setLifecycleOwner(this.getViewLifecycleOwner())
        binding.firstOptionView
            .setOnClickListener(object : DebouncedClickListener<Any?>(
                300L
            ) {
                override fun onSafeClick(v: View?) {
                    if (!isDetached()) {
                        if (lengthDialog == null) {
                            // Options are 0, then every entry of lengthLevels, then -1, which
                            // stands for the custom entry; each label comes from formatLength.
                            lengthDialog = BottomOptionsDialog<Int>(
                                requireActivity(),
                                listOf(
                                    0,
                                    *ChatLimitViewModel.lengthLevels
                                        .toTypedArray(),
                                    -1
                                )
                            ) { `opt`: Int ->
                                ChatLimitViewModel.formatLength(
                                    `opt`
                                )
                            }.also { dialog ->
                                dialog.onOptionSelected = { `opt`: Int ->
                                    if (`opt` < 0) {
                                        // A negative pick only turns custom mode on and leaves
                                        // length as it was, for example a length of 500 stays 500.
                                        vm.limit.setCustom(true)
                                    } else {
                                        vm.limit.setCustom(false)
                                        vm.limit.setLength(`opt`)
                                    }
                                }
                            }
                        }


                        // Later taps show the same instance, so the option list is built only once
                        // per fragment.
                        lengthDialog?.show()
                    }
                }
            })
        binding.secondOptionView
            .setOnClickListener(object : DebouncedClickListener<Any?>(
                300L
            ) {
                override fun onSafeClick(v: View?) {
                    if (!isDetached()) {
                        if (keepDialog == null) {
                            // Options are 0 followed by dayLevels, with no custom entry, so every
                            // pick is passed straight to setDays.
                            keepDialog = BottomOptionsDialog<Int>(
                                requireActivity(),
                                listOf(
                                    0, *ChatLimitViewModel.dayLevels
                                        .toTypedArray()
                                )
                            ) { opt: Int ->
                                ChatLimitViewModel.formatDuration(
                                    opt
                                )
                            }.also { dialog ->
                                dialog.onOptionSelected = { opt: Int ->
                                    // 选了保留时长 → days=opt
                                    vm.limit.setDays(opt)
                                }
                            }
                        }

                        keepDialog?.show()
                    }
                }
            })
        // The seek bar's maximum follows the last value of lengthRange.
        binding.lengthSeekBar.setMax(ChatLimitViewModel.lengthRange.last)
    }


    /**
     * Subclasses supply how the intent becomes a limit, the explain and tip texts, and what submit
     * does with the chosen values.
     */
    abstract class LengthLimitViewModel : ViewModel() {
        abstract fun parseLimit(intent: Intent): ChatLimitViewModel?
        abstract fun getExplainText(): String
        abstract fun BaseActivity.submit()

        val tipField: ObservableField<String> = ObservableField<String>()


        /**
         * Set only by bindIntent when parseLimit returns non-null; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var limit: ChatLimitViewModel

        fun bindIntent(intent: Intent): ChatLimitViewModel? {
            val limitViewModel = parseLimit(intent)
            // parseLimit 返回 null 时不绑定
            if (limitViewModel == null) {
                return null
            }
            this.limit = limitViewModel
            // Runs after limit is assigned, so subclasses overriding refreshTip may read limit.
            refreshTip()
            return this.limit
        }

        // 用说明文字刷新 tipField
        @CallSuper
        open fun refreshTip() {
            tipField.set(getExplainText())
        }

        open fun buildTipText(): String? {
            return null
        }
    }

    open class MessageLimitViewModel : LengthLimitViewModel() {
        /**
         * Saved by parseLimit so submit can get its builder from newBuilderForType.
         */
        private lateinit var previous: DialogMessageLimit


        /**
         * Puts the current length and days into a DialogMessageLimit under "data", returns it with
         * RESULT_OK and closes the activity; previous must have been set by parseLimit.
         */
        override fun BaseActivity.submit() {
            val data = Intent()
            val builder: DialogMessageLimit.Builder =
                previous.newBuilderForType()
            builder.setLength(limit.length)
            builder.setDays(limit.days)
            data.putExtra("data", builder.build())
            this.setResult(Activity.RESULT_OK, data)
            this.finish()
        }


        override fun buildTipText(): String? {
            // 不传 days → 纯消息限制 / 不传 length → 纯时效 / 都有 → 混合
            if (limit.days == 0) {
                // Example: length 500 with days 0 gives the length-only tip with
                // formatNumber(500); length 500 with days 7 reaches the last branch.
                return if (limit.length == 0) "" else getStringWithArgs(
                    R.string.newchat_length_limit_tip,
                    ChatLimitViewModel.formatNumber(limit.length)
                )
            } else if (limit.length == 0) {
                return getStringWithArgs(
                    R.string.new_chat_keep_messages_tip,
                    ChatLimitViewModel.formatDuration(limit.days)
                )
            } else {
                return getStringWithArgs(
                    R.string.new_chat_messages_limit_tip,
                    ChatLimitViewModel.formatNumber(limit.length),
                    ChatLimitViewModel.formatDuration(limit.days)
                )
            }
        }

        override fun getExplainText(): String {
            return getStringWithArgs(R.string.new_chat_limit_explain)
        }

        override fun parseLimit(intent: Intent): ChatLimitViewModel? {
            // From API 33 the typed overload is used; older versions read the extra untyped and
            // the as? cast turns a value of another type into null.
            val limitData = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) intent.getSerializableExtra(
                "data",
                DialogMessageLimit::class.java
            ) else intent.getSerializableExtra("data") as? DialogMessageLimit
            if (limitData == null) {
                return null
            }
            previous = limitData

            return ChatLimitViewModel(
                previous.getLength(),
                previous.getDays()

            )
        }
    }

    class ConversationLimitViewModel : LengthLimitViewModel() {
        private var conversationName: String? = null
        private var conversationId: String? = null
        private var fromGroup = false


        /**
         * The loading indicator is created before the request, and onSubmitResult dismisses it
         * when the callback comes back.
         */
        override fun BaseActivity.submit() {
            val loading: DelayLoading =
                createLoadingWithDelay(this)

            ConversationRouter.getInstance(
                CurrentUser.getUserId()
            ).updateChatLimit(
                conversationId,
                limit.length,
                limit.days
            ) { success: Boolean?, code: Int? ->
                onSubmitResult(
                    loading,
                    this@submit,
                    success,
                    code
                )
            }
        }

        private fun onSubmitResult(
            loading: DelayLoading, activity: BaseActivity,
            success: Boolean?, code: Int?
        ) {
            loading.dismiss()
            // Only an explicit true counts as success; false or null shows the request error for
            // code, which may also be null.
            if (success == true) {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                ContactErrorTips.showRequestError(
                    code
                )
            }
        }

        /**
         * conversationName is filled through the loadDisplayName callback in parseLimit; while it
         * is null or empty the str_undef string is used as the name.
         */
        override fun buildTipText(): String {
            // 不传 days → 纯消息限制 / 不传 length → 纯时效 / 都有 → 混合
            val name = if (TextUtils.isEmpty(conversationName)) getStringWithArgs(
                R.string.str_undef
            ) else conversationName!!
            if (limit.days == 0) {
                return if (limit.length == 0) "" else getStringWithArgs(
                    R.string.chat_length_limit_tip,
                    name,
                    ChatLimitViewModel.formatNumber(limit.length)
                )
            } else if (limit.length == 0) {
                return getStringWithArgs(
                    R.string.chat_keep_messages_tip,
                    name,
                    ChatLimitViewModel.formatDuration(limit.days)
                )
            } else {
                // Example: length 500 and days 7 fill the combined tip as name, formatNumber(500),
                // formatDuration(7), in that order.
                return getStringWithArgs(
                    R.string.chat_messages_limit_tip,
                    name,
                    ChatLimitViewModel.formatNumber(limit.length),
                    ChatLimitViewModel.formatDuration(limit.days)
                )
            }
        }

        override fun getExplainText(): String {
            return getStringWithArgs(R.string.chat_limit_explain)
        }

        override fun parseLimit(intent: Intent): ChatLimitViewModel? {
            conversationId = intent.getStringExtra("dialog_id")
            // fromGroup is true only when the "type" extra equals 1361; a missing extra defaults
            // to 0, which gives false, and getConversation receives the negation.
            fromGroup = (intent.getIntExtra("type", 0) == 1361)
            val base: Conversation? =
                ConversationRouter.getInstance(
                    CurrentUser.getUserId()
                ).getConversation(conversationId, !fromGroup)
            // An unknown conversation returns null, so bindIntent leaves limit unset and
            // parseIntent returns null.
            base ?: return null
            val c: Conversation = base
            ConversationUtils.loadDisplayName(c) { conversationName = it }
            // skipCount is passed as the length and topicCount as the days, matching the
            // constructor order used in MessageLimitViewModel.
            return ChatLimitViewModel(c.skipCount, c.topicCount)
        }
    }
}
