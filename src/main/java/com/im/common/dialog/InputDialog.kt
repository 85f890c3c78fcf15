/*
 * Shows a one-line text prompt inside a CommonDialog, built through the nested Builder, and
 * reports the trimmed text to a PositiveClickListener. The constructor inflates the view,
 * configures the EditText and only then builds the dialog, so the watchers that touch `dialog` are
 * in place before any edit can reach them. An internal TextWatcher keeps the confirm button's
 * enabled state and colour in step with the text and restores the normal description after
 * showError(). An optional EditTextWatcher receives every edit together with the EditText through
 * TextWatcherDelegate.
 */
package com.im.common.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.TransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zenlenix.BaseActivity
import com.zenlenix.utils.KeyboardUtils
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.utils.ColorUtils

/**
 * Single-line text input dialog. The confirm button is enabled only while the trimmed text is
 * non-empty, a default text included. Confirm never dismisses on its own, so the listener must
 * call dismiss() or showError().
 */
class InputDialog(
    val context: Context,
    title: String?,
    val defaultText: CharSequence?,
    etHint: String?,
    val describe: String?,
    val errorDescribe: String?,
    maxNum: Int,
    transformation: TransformationMethod?,
    val filter: InputFilter?,
    val textWatcher: EditTextWatcher?,
    positiveClickListener: PositiveClickListener?,
    dismissListener: DialogInterface.OnDismissListener?
) {
    private val editText: EditText
    private val describeView: TextView

    /**
     * Read once at construction, so the dialog keeps the colours of the account that was current
     * when it was created.
     */
    private val dialogId: Long = CurrentUser.getUserId() //保存当前账号Id
    /**
     * Full-strength colour for an enabled confirm button. Disabled states use the same colour at
     * 0.4 alpha.
     */
    private val themeColor: Int = AppearanceManager.getChatBackgroundColor(dialogId)
    val dialog: CommonDialog

    init {
        //1.dialog view部分
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_edit, null)
        editText = dialogView.findViewById(R.id.et)
        describeView = dialogView.findViewById(R.id.tv_des)

        //2.EditText构造部分
        setupEditText(etHint, maxNum, transformation)

        //3.提示信息相关部分
        if (describe.isNullOrEmpty()) {
            describeView.visibility = View.GONE
        } else {
            describeView.visibility = View.VISIBLE
            describeView.text = describe
        }

        // Whitespace-only defaults count as empty. For example, "  " trims to "", so confirm
        // starts disabled with a 0.4-alpha colour. The initial state must be computed here because
        // setText in setupEditText runs before any watcher is attached.
        val hasDefaultText = !defaultText?.toString()?.trim().isNullOrEmpty()
        dialog = CommonDialog.Builder(context)
            .setTitleText(title ?: "")
            .setCustomView(
                dialogView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            .setRightDismissOnClick(false)
            .setRightButtonAction(R.string.common_confirm) { di, _ ->
                KeyboardUtils.hideSoftInput(editText.windowToken)
                // Receives the trimmed text, so "  abc " arrives as "abc".
                positiveClickListener?.onClick(
                    this@InputDialog,
                    di,
                    editText.text.toString().trim()
                )
            }
            .setLeftListener { _, _ ->
                KeyboardUtils.hideSoftInput(editText.windowToken)
            }
            .setMessageTextColor(if (hasDefaultText) themeColor else ColorUtils.adjustAlpha(themeColor, 0.4f))
            .setRightEnabled(hasDefaultText)
            .setCancelable3(false)
            .setDismissListener(dismissListener)
            .build()
    }

    /**
     * Runs from init while `dialog` is still unassigned. The default text is therefore set before
     * either watcher is added, and no afterTextChanged fires during construction.
     */
    private fun setupEditText(hint: String?, maxNum: Int, transformation: TransformationMethod?) {
        editText.setText(defaultText ?: "")
        editText.hint = hint ?: ""
        if (filter != null) {
            // The length limit is listed first, so the custom filter sees input that is already
            // cut to maxNum. Assigning the array replaces any filters the layout set.
            editText.filters = arrayOf(InputFilter.LengthFilter(maxNum), filter)
        } else {
            editText.filters = arrayOf(InputFilter.LengthFilter(maxNum))
        }
        // A null value leaves the EditText's existing transformation in place.
        if (transformation != null) {
            editText.transformationMethod = transformation
        }
        if (textWatcher != null) {
            // Added before the internal watcher, so the caller's callbacks are registered first
            // for each edit.
            editText.addTextChangedListener(TextWatcherDelegate(textWatcher, this))
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Any edit puts the normal description and prompt colour back, which undoes the
                // error text set by showError().
                if (!describe.isNullOrEmpty()) {
                    describeView.text = describe
                    describeView.setTextColor(context.resources.getColor(R.color.prompt_text))
                }

                // Uses the same trim rule as hasDefaultText and the confirm callback, so a blank
                // entry can never be confirmed.
                val hasContent = editable?.toString()?.trim()?.isNotEmpty()!!
                if (hasContent) {
                    dialog.setRightButtonState(themeColor, true)
                } else {
                    dialog.setRightButtonState(themeColor.let {
                        ColorUtils.adjustAlpha(
                            it,
                            0.4f
                        )
                    }, false)
                }
            }
        })
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun show() {
        // Activities of type BaseActivity show the dialog through their own showDialog. Any other
        // context shows it directly.
        if (context is BaseActivity) {
            context.showDialog(dialog)
        } else {
            dialog.show()
        }
    }

    /**
     * Does nothing when no error text was supplied. Otherwise it shows the error in the negative
     * colour and disables confirm until the next edit re-enables it.
     */
    fun showError() {
        if (!errorDescribe.isNullOrEmpty()) {
            describeView.setTextColor(context.resources.getColor(R.color.negative))
            describeView.text = errorDescribe
            dialog.setRightButtonState(
                AppearanceManager.getChatBackgroundColor(dialogId).let { ColorUtils.adjustAlpha(it, 0.4f) },
                false
            )
        }
    }

    class Builder(val context: Context) {
        private val tag = Builder::class.java.simpleName

        private var title: String? = null
        private var defaultText: CharSequence? = null
        private var etHint: String? = null
        private var describe: String? = null
        private var errorDescribe: String? = null

        /**
         * Default length limit when setMaxNum is not called or is given a non-positive value.
         */
        private var maxNum: Int = 80

        private var transformation: TransformationMethod? = null

        private var filter: InputFilter? = null

        private var textWatcher: EditTextWatcher? = null

        private var positiveClickListener: PositiveClickListener? = null

        private var dismissListener: DialogInterface.OnDismissListener? = null

        /**
         * Each call builds a new InputDialog from the current settings, so calling it twice
         * inflates two independent dialogs.
         */
        fun create2(): InputDialog {
            return InputDialog(
                context,
                title,
                defaultText,
                etHint,
                describe,
                errorDescribe,
                maxNum,
                transformation,
                filter,
                textWatcher,
                positiveClickListener,
                dismissListener
            )
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setDefaultText(defaultText: CharSequence): Builder {
            this.defaultText = defaultText
            return this
        }

        fun setEtHint(etHint: String): Builder {
            this.etHint = etHint
            return this
        }

        fun setDescribe(describe: String): Builder {
            this.describe = describe
            return this
        }

        fun setErrorDescribe(errorDescribe: String): Builder {
            this.errorDescribe = errorDescribe
            return this
        }

        fun setMaxNum(maxNum: Int): Builder {
            // Zero or negative limits are logged and ignored, and the previous value (80 by
            // default) is kept.
            if (maxNum <= 0) {
                LogUtils.error(tag, "setMaxNum maxNum <= 0, maxNum: $maxNum")
                return this
            }
            this.maxNum = maxNum
            return this
        }

        fun setTransformation(transformation: TransformationMethod): Builder {
            this.transformation = transformation
            return this
        }

        fun setFilter(filter: InputFilter): Builder {
            this.filter = filter
            return this
        }

        fun setTextWatcher(textWatcher: EditTextWatcher): Builder {
            this.textWatcher = textWatcher
            return this
        }

        fun setPositiveClickListener(positiveClickListener: PositiveClickListener?): Builder {
            this.positiveClickListener = positiveClickListener
            return this
        }

        fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?): Builder {
            this.dismissListener = dismissListener
            return this
        }

        /**
         * Shortcut for create2().show(). The created dialog is not returned, so the caller can
         * reach it only through the listener callbacks.
         */
        fun show() {
            create2().show()
        }
    }

    /**
     * Every hook has an empty body, so subclasses override only the callbacks they need. Each hook
     * also receives the dialog's EditText.
     */
    open class EditTextWatcher {
        open fun beforeTextChanged2(
            et: EditText,
            sequence: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        open fun onTextChanged3(
            et: EditText,
            sequence: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        open fun afterTextChanged2(et: EditText, editable: Editable?) {}
    }

    /**
     * Adapts the platform TextWatcher to EditTextWatcher and passes the owning dialog's private
     * EditText with every call.
     */
    private class TextWatcherDelegate(
        private val watcher: EditTextWatcher,
        private val inputDialog: InputDialog
    ) : TextWatcher {

        override fun beforeTextChanged(
            sequence: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            watcher.beforeTextChanged2(inputDialog.editText, sequence, start, count, after)
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            // Forwards the platform arguments in their original order (start, before, count),
            // whatever the parameter names here.
            watcher.onTextChanged3(inputDialog.editText, sequence, start, count, after)
        }

        override fun afterTextChanged(editable: Editable?) {
            watcher.afterTextChanged2(inputDialog.editText, editable)
        }
    }

    interface PositiveClickListener {
        fun onClick(inputDialog: InputDialog, dialog: DialogInterface?, text: String)
    }
}
