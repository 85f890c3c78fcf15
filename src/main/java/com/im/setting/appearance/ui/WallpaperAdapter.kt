/*
 * Lists wallpaper thumbnails for the chat background screen and keeps the selection in the shared
 * ChatBackgroundBean rather than in the adapter. Replacing wallpapers notifies a range that spans
 * the old count and the new one. Tapping a row updates the bean's pattern ids, refreshes the old
 * and new rows, and then reports the tapped wallpaper to the listener. Each bind decodes the local
 * file for the user id, marks the row checked when its id matches the bean, and tints the row and
 * sets its background from the bean's colours.
 */
package com.im.setting.appearance.ui

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.common.ktx.notifyDataRangeChanged
import com.im.setting.appearance.ChatBackgroundBean
import com.im.setting.appearance.pickFileKey
import com.im.setting.appearance.widget.SelectImageView
import com.im.setting.utils.ColorUtils
import im.WallPaper

internal class WallpaperAdapter(
    val uid: Long,
    val chatBackgroundBean: ChatBackgroundBean,
    val onWallpaperSelectedListener: (WallPaper?) -> Unit,
) : RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder>() {
    val selectedWallpaperId: String? get() = chatBackgroundBean.pattern?.wallpaperId

    var wallpapers: List<WallPaper>? = null
        set(value) {
            // itemCount is read before the field changes, so the notification covers both the old
            // size and the new one.
            val previousCount = itemCount
            field = value
            this.notifyDataRangeChanged(0, previousCount, itemCount)
        }

    override fun getItemCount() = wallpapers?.size ?: 0

    /**
     * Both indices are looked up before the bean is written, because selectedWallpaperId reads
     * from the bean. An id not in the list sets both pattern ids to null.
     */
    fun selectWallpaper(value: String?) {
        val previousIndex = wallpapers.indexOfWallpaper(selectedWallpaperId)
        val currentIndex = wallpapers.indexOfWallpaper(value)
        val wp = wallpapers?.getOrNull(currentIndex)
        chatBackgroundBean.pattern?.wallpaperId = wp?.wallpaperId
        chatBackgroundBean.pattern?.hiFileId = wp?.photoSet?.hiRes?.fileId
        if (previousIndex > -1) {
            notifyItemChanged(previousIndex)
        }
        if (currentIndex > -1) {
            notifyItemChanged(currentIndex)
        }
    }

    override fun onBindViewHolder(holder: WallpaperViewHolder, position: Int) {
        holder.bind(wallpapers?.getOrNull(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WallpaperViewHolder {
        return WallpaperViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_pattern_list, parent, false))
    }

    inner class WallpaperViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: SelectImageView = itemView.findViewById(R.id.src_img)
        private var boundWallpaper: WallPaper? = null

        init {
            imageView.setOnClickListener(::onItemClick)
        }

        private fun onItemClick(v: View) {
            val wp = wallpaper
            selectWallpaper(wp?.wallpaperId)
            onWallpaperSelectedListener(wallpaper)
        }

        /**
         * Reads the current list at the adapter position at click time, which may differ from the
         * value last bound.
         */
        val wallpaper: WallPaper? get() = wallpapers?.getOrNull(bindingAdapterPosition)

        fun bind(value: WallPaper?) {
            boundWallpaper = value
            if (value == null) {
                imageView.setImageDrawable(null)
                imageView.setChecked(false)
                return
            }
            // A wallpaper with no local file shows an empty image.
            val path = value.pickFileKey(uid)
            (imageView.drawable as? BitmapDrawable)?.bitmap?.recycle()
            val bitmap = path?.let { BitmapFactory.decodeFile(it) }
            imageView.setImageDrawable(BitmapDrawable(imageView.context.resources, bitmap))
            // An empty or missing wallpaper id never counts as selected, even when both ids are
            // null.
            val isChecked = !TextUtils.isEmpty(chatBackgroundBean.pattern?.wallpaperId) && chatBackgroundBean.pattern?.wallpaperId == wallpaper?.wallpaperId
            imageView.setChecked(isChecked)

            val ss = chatBackgroundBean.color
            val tc = ColorUtils.toTintColor(ColorUtils.blendColors(ss.showStart, ss.showEnd))
            imageView.setTintColor(tc)
            imageView.setScale(1f)
            imageView.setBackground(chatBackgroundBean.getColorDrawable(imageView.radius))
        }
    }
}
