/*
 * Launches EditLabelActivity with an add-or-edit label parameter and turns its result back into
 * that parameter plus the entered label name. The parameter travels as a Parcelable under "param",
 * together with a boolean add flag that tells readParam which concrete class to request on API 33
 * and above. setLabelResult is the activity-side counterpart: it writes the same extras, so that
 * parseResult can decode them with the shared readParam.
 */
package com.im.chat.label.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import com.zenlenix.utils.LogUtils

class EditLabelContract : ActivityResultContract<EditLabelParam, Pair<EditLabelParam, String?>?>() {

    companion object {
        private const val ADD_EXTRA = "add"
        private const val RESULT_EXTRA = "result"

        /**
         * Any exception from reading or casting the extra is logged and turned into null. Below
         * API 33 the untyped getter is used and its result is cast.
         */
        private fun readParam(intent: Intent): EditLabelParam? {
            val add = intent.getBooleanExtra(ADD_EXTRA, false)
            return try {
                if (add) {
                    @Suppress("UNCHECKED_CAST")
                    (if (Build.VERSION.SDK_INT < 33) intent.getParcelableExtra<Parcelable>("param")
                    else intent.getParcelableExtra(
                        "param",
                        AddLabel::class.java
                    )) as EditLabelParam?
                } else {
                    @Suppress("UNCHECKED_CAST")
                    (if (Build.VERSION.SDK_INT < 33) intent.getParcelableExtra<Parcelable>("param")
                    else intent.getParcelableExtra(
                        "param",
                        EditLabel::class.java
                    )) as EditLabelParam?
                }
            } catch (e: Exception) {
                LogUtils.errorWithThrowable("BF109", "failed to parse param", e)
                null
            }
        }

        private fun writeParam(intent: Intent, param: EditLabelParam) {
            // A param that is not Parcelable is stored as null, and readParam later returns that
            // null.
            intent.putExtra("param", param as? Parcelable)
            intent.putExtra(ADD_EXTRA, param is AddLabel)
        }

        fun parseParam(intent: Intent?): EditLabelParam? {
            intent ?: return null
            return readParam(intent)
        }

        fun setLabelResult(activity: Activity, labelName: String?, input: EditLabelParam) {
            // A null name cancels the result; otherwise RESULT_OK carries both the name and the
            // original param.
            return if (labelName == null) {
                activity.setResult(Activity.RESULT_CANCELED)
            } else {
                val intent = Intent()
                intent.putExtra(RESULT_EXTRA, labelName)
                EditLabelContract.writeParam(intent, input)
                activity.setResult(Activity.RESULT_OK, intent)
            }
        }
    }

    override fun createIntent(context: Context, input: EditLabelParam): Intent {
        return Intent().apply {
            setClass(context, EditLabelActivity::class.java)
            writeParam(this, input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Pair<EditLabelParam, String?>? {
        // A non-OK code, a missing intent or an unreadable param gives null. A missing result
        // string still gives a pair whose second value is null.
        if (resultCode != Activity.RESULT_OK) return null
        intent ?: return null
        val param = readParam(intent) ?: return null
        val result = intent.getStringExtra(RESULT_EXTRA)
        return param to result
    }
}
