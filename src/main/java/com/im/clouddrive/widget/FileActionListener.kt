/*
 * Callback contract for file actions, a more-menu anchor view and text-selection state.
 */
package com.im.clouddrive.widget

import android.view.View

interface FileActionListener {
    fun onOpen()
    fun onEdit()
    fun onDelete()
    fun onCancel()
    fun onRefresh()
    fun onDismiss()
    fun moreClick(anchorView: View)
    fun onSelectionChanged(hasTextSelected: Boolean)
}
