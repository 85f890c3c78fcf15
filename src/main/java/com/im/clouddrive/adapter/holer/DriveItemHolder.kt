/*
 * Base view holder for drive list rows. Subclasses bind the thumbnail, title and selection state,
 * while this class binds the download, upload and starred icons and wires the more button. bind
 * runs thumbnail, status icons and title in that order and does nothing for a null bean.
 * setEditState stores the editing flag and selection mode that subclasses read when binding
 * selection, and clicks go out through actionListener with the holder's adapter position.
 */
package com.im.clouddrive.adapter.holer

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.drive.formatTime
import app.drive.getRecycleRemainingDays
import com.zenlenix.database.RowDriveNodeBean
import com.im.R
import com.im.chat.chatwindow.helper.ChatThemeUtils
import com.im.main.CurrentUser

abstract class DriveItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * canToggleSelection receives the state the box would change to and decides whether it may
     * flip.
     */
    interface ItemActionListener {
        fun onMoreClick(position: Int)
        fun onRowClick(position: Int)
        fun canToggleSelection(position: Int, checked: Boolean): Boolean
    }

    private lateinit var moreButton: AppCompatImageView
    /**
     * Written only by setEditState and read by subclasses when they bind selection.
     */
    protected var editing = false
    protected var selectionMode = 0

    var actionListener: ItemActionListener? = null
    private var animator: ObjectAnimator? = null
    /**
     * Restarts the spin when the row is attached to the window again and cancels it on detach, so
     * an off-screen row stops animating.
     */
    private val spinAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            animator?.start()
        }

        override fun onViewDetachedFromWindow(v: View) {
            animator?.cancel()
        }
    }

    /**
     * Any earlier spin is stopped first, so one holder never runs two animators or registers the
     * attach listener twice. The icon turns from 0 to -360 degrees once per second and repeats
     * forever.
     */
    private fun startSpin(view: View) {
        stopSpin()
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, -360f)
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.RESTART
        animator.duration = 1000L
        animator.start()
        this.animator = animator
        view.addOnAttachStateChangeListener(spinAttachListener)

    }

    /**
     * The view is taken from the animator's target, so the listener is removed from the same view
     * it was added to. Rotation is reset to 0 so a reused row does not stay tilted.
     */
    private fun stopSpin() {
        val view = this.animator?.target as? View
        view?.removeOnAttachStateChangeListener(spinAttachListener)
        this.animator?.cancel()
        view?.rotation = 0f
        this.animator = null
    }

    open fun bindStatusIcons(bean: RowDriveNodeBean) {
        itemView.findViewById<View>(R.id.downloaded).isVisible =
            bean.isDownload && !bean.isTrash
        itemView.findViewById<View>(R.id.download_hock).isVisible =
            bean.isDownload && !bean.isTrash

        // Any non-zero upload status shows the upload icon; status 1 also spins it
        val uploading = bean.uploadStatus != 0 && !bean.isTrash
        itemView.findViewById<View>(R.id.uploading_img).apply {
            isVisible = uploading
            if (uploading && bean.uploadStatus == 1) {
                startSpin(this)
            } else {
                stopSpin()
            }
        }
        itemView.findViewById<View>(R.id.collect_img)
            .isVisible = bean.starred && !bean.isTrash
    }

    fun setEditState(editing: Boolean, selectionMode: Int) {
        this.editing = editing
        this.selectionMode = selectionMode
    }

    /**
     * With 5 days left, the text is the formatted recycle time, then " | ", then delete_after
     * filled with 5; a null describe is skipped.
     */
    protected fun bindRecycledText(describe: TextView?, bean: RowDriveNodeBean) {
        describe?.let {
            val daysRemaining = bean.getRecycleRemainingDays()
            describe.text = formatTime(bean.recycledTime) + " | " +
                    it.context.getString(R.string.delete_after, daysRemaining)
        }
    }

    open fun setupMoreButton() {
        moreButton = itemView.findViewById(com.dorlalor.im.R.id.more)
        moreButton.setOnClickListener(MoreClickListener(this))
    }

    open fun bind(bean: RowDriveNodeBean?, position: Int) {
        bean?.let {
            bindThumbnail(bean)
            bindStatusIcons(bean)
            bindTitle(bean)
        }
    }

    /**
     * The four alpha keyframes split 1600 ms into three parts of about 533 ms. The overlay stays
     * fully opaque for about 1067 ms, then fades to 0 over the last 533 ms.
     */
    fun playHighlight() {
        itemView.findViewById<View>(R.id.highlight_bg).also { it ->
            it.setBackgroundColor(
                ChatThemeUtils.getOverlayColor(
                    it.context,
                    CurrentUser.getUserId().toInt()
                )
            )
            val animator = ObjectAnimator
                .ofFloat(it, "alpha", 1f, 1f, 1f, 0f)
            animator.duration = 1600
            animator.interpolator = LinearInterpolator()
            animator.start()
        }
    }

    // Ignores clicks that come within 500 ms of the last handled one
    class MoreClickListener(val holder: DriveItemHolder) : View.OnClickListener {
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            if (System.currentTimeMillis() - lastClickTime > 500) {
                lastClickTime = System.currentTimeMillis()
                holder.actionListener?.onMoreClick(holder.bindingAdapterPosition)
            }
        }
    }

    abstract fun bindSelected(
        bean: RowDriveNodeBean, selected: Boolean
    )

    abstract fun bindThumbnail(
        bean: RowDriveNodeBean
    )

    abstract fun bindTitle(
        bean: RowDriveNodeBean
    )


}
