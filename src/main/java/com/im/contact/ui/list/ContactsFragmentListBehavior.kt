package com.im.contact.ui.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Keeps the contact list right below the collapsing title: the list follows the title's bottom
 * edge as the title moves up.
 */
class ContactsFragmentListBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return (dependency.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior is ContactsFragmentTitleBehavior
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val top = dependency.bottom + dependency.translationY
        if (child.translationY == top) return false
        child.translationY = top
        return true
    }
}
