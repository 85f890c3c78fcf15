/*
 * Shows a dialog that lists the auto-lock choices and passes the picked Long key to the callback;
 * getLabel turns a stored key back into its display text.
 */
package com.im.setting.screenlock

import android.content.Context
import com.im.R
import com.im.common.widget.dialog.BaseDialog

internal class AutoLockOptionDialog(
    context: Context,
    onAutoLockOptionSelect: (Long) -> Unit
) : BaseDialog(context) {

    init {
        autoLockOptions.forEach { (option, res) ->
            addItem(context.getString(res)) { onAutoLockOptionSelect(option) }
        }
    }

    companion object {

        /**
         * mapOf keeps insertion order, so the dialog lists items in this order; getLabel falls
         * back to the -1L label for any key not listed here.
         */
        private val autoLockOptions = mapOf(
            -1L to R.string.auto_lock_list_0,
            60000L to R.string.auto_lock_list_1,
            300000L to R.string.auto_lock_list_2,
            3600000L to R.string.auto_lock_list_3,
            18000000L to R.string.auto_lock_list_4
        )

        fun getLabel(ctx: Context, option: Long): String {
            val labelRes = autoLockOptions[option] ?: R.string.auto_lock_list_0
            return ctx.getString(labelRes)
        }
    }

}
