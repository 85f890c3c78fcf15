/*
 * Extensions for RecyclerView adapters and views. They include observers that detach themselves at
 * ON_DESTROY, notifications worked out from old and new item counts, ConcatAdapter helpers that
 * wrap single views, conversation avatar loading and bold text styling. Where a Lifecycle is
 * given, the registration lasts until ON_DESTROY; without one, the caller must remove it.
 */
@file:JvmName("ViewExtKt")

package com.im.common.ktx

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.im.common.widget.imageview.HeadImageView

/**
 * Shows the group if any child is visible, not counting ConstraintHelper children such as Group or
 * Barrier, which draw no content. Otherwise the group becomes GONE, and that includes a group with
 * no children.
 */
private fun updateVisibility(viewGroup: ViewGroup) {
    val show =
        viewGroup.children.any { it.visibility == View.VISIBLE && it !is ConstraintHelper }
    viewGroup.visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Calls the lambda after any change to this adapter. With a lifecycle, the data observer is
 * unregistered at ON_DESTROY and the lifecycle observer then removes itself; without one, the
 * adapter keeps the observer.
 */
inline fun RecyclerView.Adapter<*>.doOnChanged(lifecycle: Lifecycle? = null, crossinline onChangedLambda: () -> Unit) {
    val observer = ChangedLambdaObserver {
        onChangedLambda()
    }
    registerAdapterDataObserver(observer)

    lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unregisterAdapterDataObserver(observer)
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
}


/**
 * Group chats load a team avatar keyed by the target id as a string; other chats load a buddy
 * avatar with the id converted by toInt() and an empty second argument.
 */
fun HeadImageView.loadConversationHead(conversation: Conversation, isLoadFromCache: Boolean = false) {
    if (conversation.isGroupChat) {
        loadTeamHeadSimple(conversation.targetId.toString(), isLoadFromCache)
    } else {
        loadBuddyAvatar(conversation.targetId.toInt(), "", isLoadFromCache)
    }
}


/**
 * Appends a view at the end of the adapter.
 *
 * @see prependView
 */
fun ConcatAdapter.appendView(v: View): ConcatAdapter {
    // Returns the same adapter so calls can be chained.
    addAdapter(SingleViewAdapter(v))
    return this
}

/**
 * Prepend a view at the start of the adapter.
 *
 * @see appendView
 */
fun ConcatAdapter.prependView(v: View): ConcatAdapter {
    // Index 0 puts the view before all existing child adapters, so the view prepended last shows
    // first.
    addAdapter(0, SingleViewAdapter(v))
    return this
}

/**
 * Turns a size change from itemCount to newItemCount into range notifications that start at index.
 * Shrinking 5→3 removes 2 at index+3 and then changes 3 at index, while the same size changes them
 * all. Growing 2→5 changes 2 and inserts 3 at index+2; growing from 0 sends only the insert.
 */
fun RecyclerView.Adapter<*>.notifyDataRangeChanged(index: Int = 0, itemCount: Int, newItemCount: Int) {
    if (itemCount > newItemCount) {
        notifyItemRangeRemoved(index + newItemCount, itemCount - newItemCount)
        notifyItemRangeChanged(index, newItemCount)
    } else if (itemCount == newItemCount) {
        notifyItemRangeChanged(index, newItemCount)
    } else {
        if (itemCount > 0) {
            notifyItemRangeChanged(index, itemCount)
        }
        notifyItemRangeInserted(index + itemCount, newItemCount - itemCount)
    }
}



/**
 * The old size must be read before the block runs, since itemCount then reports the new data, and
 * the block must change the data before it returns.
 */
inline fun RecyclerView.Adapter<*>.updateWithNotify(updateDataSet: () -> Unit){
    val oldSize = itemCount

    updateDataSet()

    notifyDataRangeChanged(0, oldSize, itemCount)
}

/**
 * Works out v's visibility again after each layout pass, so the container hides itself once all
 * its real children are hidden. The listener is removed at this owner's ON_DESTROY.
 */
fun LifecycleOwner.bindVisibilityOnLayout(v: ViewGroup) {
    val listener = ViewTreeObserver.OnGlobalLayoutListener { updateVisibility(v) }
    v.viewTreeObserver.addOnGlobalLayoutListener(listener)
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
}
/**
 * Set view to bold and keep color
 * @param view textView to be bold
 * @param bold if set view to bold
 */
fun setTextBold(view: TextView?, bold: Boolean) {
    // Always uses fake bold, which thickens strokes through a paint flag without changing the
    // typeface.
    setTextBoldStyle(view, bold, true)
}

/**
 * Set view to bold and keep color
 * @param view textView to be bold
 * @param bold if set view to bold
 * @param useFakeBold if use fake bold style
 */
@JvmOverloads
fun setTextBoldStyle(view: TextView?, bold: Boolean, useFakeBold: Boolean = true) {
    // A null view does nothing.
    val paint = view?.paint ?: return
    // Fake bold only switches a paint flag. Otherwise a typeface with the wanted style is made
    // from the current one, and this is skipped when the style already matches.
    if (useFakeBold) {
        paint.isFakeBoldText = bold
    } else {
        if (paint.typeface?.style == if (bold) Typeface.BOLD else Typeface.NORMAL) {
            return
        }
        paint.typeface = Typeface.create(paint.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }
    // Redraws so the paint change shows; the early return for a matching style skips this.
    view?.invalidate()
}

/**
 * Needs at least four values in left, top, right, bottom order; a shorter array throws
 * ArrayIndexOutOfBoundsException.
 */
fun TextView.setPaddingFromArray(arr: IntArray) {
    setPadding(arr[0], arr[1], arr[2], arr[3])
}
