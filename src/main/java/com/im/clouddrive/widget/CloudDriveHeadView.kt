/*
 * Action bar for the cloud drive screen that inflates its own layout and switches between title,
 * back and multi-select modes by toggling child visibility. Every clickable child shares one
 * listener that matches the clicked view against findViewById results and forwards the click to
 * cloudDriveHeadListener, so clicks do nothing while that listener is null. The select_all view's
 * tag links the two halves: updateSelectCount writes a Boolean there, and the click handler reads
 * it back to choose the callback. The show/hide methods and updateUploadPoint keep the upload
 * icons and the badge count in step.
 */
package com.im.clouddrive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.im.R
import com.im.common.ktx.setThrottledClickListener
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.view.tintview.TintTextView
import com.lorrotor.components.FitsActionBar

class CloudDriveHeadView(context: Context, attrs: AttributeSet?) : FitsActionBar(context, attrs) {

    /**
     * Receives every header click; nothing in this class assigns it, so callers must set it after
     * construction.
     */
    var cloudDriveHeadListener: FileActionListener? = null

    init {
        // Inflated into this view before initView() so that the children it looks up exist.
        LayoutInflater.from(context).inflate(R.layout.cloud_drive_home_title_layout, this)
        initView()
    }

    private fun initView(){
        val clickListener: (View) -> Unit = {
            when{
                it == findViewById<TintTextView>(R.id.select_all) -> {
                    // A missing or non-Boolean tag reads as false, so before any updateSelectCount
                    // call the button triggers onDelete.
                    val isUnSelectCount = findViewById<TintTextView>(R.id.select_all).tag as? Boolean?:false
                    if(isUnSelectCount){
                        cloudDriveHeadListener?.onRefresh()
                    } else {
                        cloudDriveHeadListener?.onDelete()
                    }
                }
                it == findViewById<TintTextView>(R.id.action_done) -> {
                    cloudDriveHeadListener?.onEdit()
                }
                // back reports false and select_back reports true to onSelectionChanged.
                it == findViewById<AppCompatImageView>(R.id.back) -> {
                    cloudDriveHeadListener?.onSelectionChanged(false)
                }
                it == findViewById<AppCompatImageView>(R.id.more) -> {
                    // Passes the more icon view itself to the listener.
                    cloudDriveHeadListener?.moreClick(findViewById<AppCompatImageView>(R.id.more))
                }
                it == findViewById<AppCompatImageView>(R.id.check_upload) -> {
                    cloudDriveHeadListener?.onCancel()
                }
                it == findViewById<AppCompatImageView>(R.id.select_back) -> {
                    cloudDriveHeadListener?.onSelectionChanged(true)
                }
                it == findViewById<AppCompatImageView>(R.id.check_clear) -> {
                    cloudDriveHeadListener?.onDismiss()
                }
                // The title text and its arrow both trigger onOpen.
                it == findViewById<EmojiAppCompatTextView>(R.id.title) || it == findViewById<AppCompatImageView>(R.id.title_arrow) ->{
                    cloudDriveHeadListener?.onOpen()
                }
            }
        }
        // Each click is matched by view identity, so a child registered here must also get a
        // branch in the when above.
        findViewById<TintTextView>(R.id.select_all).setThrottledClickListener(clickListener)
        findViewById<TintTextView>(R.id.action_done).setThrottledClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.back).setThrottledClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.more).setThrottledClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.check_upload).setThrottledClickListener(clickListener)
        findViewById<EmojiAppCompatTextView>(R.id.title).setThrottledClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.title_arrow).setThrottledClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.select_back).setThrottledClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.check_clear).setThrottledClickListener(clickListener)
    }

    /**
     * Leaves the badge as it was; the next updateUploadPoint call decides its visibility.
     */
    fun showUploadIcon(){
        findViewById<AppCompatImageView>(R.id.check_upload).isVisible = true
        findViewById<AppCompatImageView>(R.id.check_clear).isVisible = false
    }

    fun hideUploadIcons(){
        findViewById<AppCompatImageView>(R.id.check_upload).isVisible = false
        findViewById<UploadPointView>(R.id.upload_point_num).isVisible = false
        findViewById<AppCompatImageView>(R.id.check_clear).isVisible = false
    }

    fun showClearIcon(){
        findViewById<AppCompatImageView>(R.id.check_upload).isVisible = false
        findViewById<UploadPointView>(R.id.upload_point_num).isVisible = false
        findViewById<AppCompatImageView>(R.id.check_clear).isVisible = true
    }

    /**
     * The text is always updated, but the badge is shown only while check_upload is visible: count
     * 3 shows it, 0 hides it, and with the icon hidden the badge is left untouched.
     */
    fun updateUploadPoint(count: Int) {
        findViewById<UploadPointView>(R.id.upload_point_num).text = count.toString()

        if (findViewById<AppCompatImageView>(R.id.check_upload).isVisible) {
            findViewById<UploadPointView>(R.id.upload_point_num).isVisible = count > 0
        }
    }


    fun showSelectMode(){
        findViewById<TintTextView>(R.id.select_all).isVisible = true
        findViewById<TintTextView>(R.id.action_done).isVisible = true
        findViewById<ConstraintLayout>(R.id.panel_group).isVisible = false
        findViewById<AppCompatImageView>(R.id.select_back).isVisible = false
        // Resets the counter so select mode starts with the title shown, the select-all label set
        // and the tag false.
        updateSelectCount(0, false)
    }

    fun showTitleMode(){
        findViewById<EmojiAppCompatTextView>(R.id.title).isVisible = true
        findViewById<AppCompatImageView>(R.id.title_arrow).isVisible = true
        findViewById<AppCompatImageView>(R.id.select_back).isVisible = false

        findViewById<TintTextView>(R.id.select_all).isVisible = false
        findViewById<TextView>(R.id.select_num).isVisible = false
        findViewById<TintTextView>(R.id.action_done).isVisible = false
        findViewById<ConstraintLayout>(R.id.panel_group).isVisible = true
    }

    fun showBackMode(){
        findViewById<EmojiAppCompatTextView>(R.id.title).isVisible = true
        findViewById<AppCompatImageView>(R.id.title_arrow).isVisible = true
        findViewById<AppCompatImageView>(R.id.select_back).isVisible = true
        findViewById<TintTextView>(R.id.select_all).isVisible = false
        findViewById<TintTextView>(R.id.action_done).isVisible = false
        findViewById<ConstraintLayout>(R.id.panel_group).isVisible = false
    }

    /**
     * count <= 0 keeps the title visible and hides select_num, and count > 0 swaps them.
     * isUnSelectCount picks the button label and is stored in the button's tag for the click
     * handler.
     */
    fun updateSelectCount(count: Int, isUnSelectCount: Boolean){
        findViewById<EmojiAppCompatTextView>(R.id.title).isVisible = count <= 0
        findViewById<AppCompatImageView>(R.id.title_arrow).isVisible = count <= 0
        findViewById<TextView>(R.id.select_num).isVisible = count > 0
        // Formatted with count even when the view is hidden at zero.
        findViewById<TextView>(R.id.select_num).text = context.getString(R.string.note_multi_selected, count)
        if(isUnSelectCount){
            findViewById<TintTextView>(R.id.select_all).setText(R.string.unselect_all)
        } else {
            findViewById<TintTextView>(R.id.select_all).setText(R.string.select_all)
        }
        findViewById<TintTextView>(R.id.select_all).tag = isUnSelectCount
    }

    fun setTitleText(title: String){
        findViewById<EmojiAppCompatTextView>(R.id.title).text = title
    }
}
