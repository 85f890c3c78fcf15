/*
 * Shows a bottom sheet for a pending request that lets the user edit it or cancel it, reports the
 * choice to the listener set by setOnOpInvokedListener, and then dismisses.
 */
package com.im.contact.ui.usercard

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.im.R

@SuppressLint("InflateParams")
class PendingReqDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Op only marks Int parameters as meant to hold the OP_ constants and does not check the
     * value.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Op

    companion object {
        const val OP_CANCEL = 0
        const val OP_EDIT = 1
    }

    private var opInvokedListener: OpInvokedListener? = null

    init {
        setCancelable(true)
        val view = LayoutInflater.from(context).inflate(R.layout.contact_req_pending_sheet, null)
        setContentView(view)
        // This clears the background of the material bottom-sheet container.
        window!!.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(R.color.transparent)
        window!!.setDimAmount(0.3f)
        val tvEditReq = view.findViewById<TextView>(R.id.tv_edit_req)
        val tvCancelDesc = view.findViewById<TextView>(R.id.tv_cancel_desc)
        tvEditReq.setOnClickListener {
            // The sheet is dismissed even when no listener is set.
            opInvokedListener?.onOp(OP_EDIT)
            dismiss()
        }
        view.findViewById<View>(R.id.tv_cancel_req).setOnClickListener {
            // first tap reveals the description, second tap confirms the cancel
            if (tvCancelDesc.visibility != View.VISIBLE) {
                tvCancelDesc.visibility = View.VISIBLE
                tvEditReq.visibility = View.GONE
                return@setOnClickListener
            }
            opInvokedListener?.onOp(OP_CANCEL)
            dismiss()
        }
        // This closes the sheet without reporting any op.
        view.findViewById<View>(com.dorlalor.im.R.id.cancel).setOnClickListener {
            dismiss()
        }
    }


    /**
     * Passing null stops any further op reports.
     */
    fun setOnOpInvokedListener(listener: OpInvokedListener?) {
        opInvokedListener = listener
    }

    interface OpInvokedListener {
        fun onOp(@Op op: Int)
    }
}
