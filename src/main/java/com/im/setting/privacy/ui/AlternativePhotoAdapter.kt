/*
 * Shows a list of user detail entries as alternate photos in a RecyclerView; each row has the
 * photo, a text summary of its visibility range and, on the first row only, a checkable toggle.
 * Assigning `photos` diffs the new list against the previous one and dispatches fine-grained
 * updates. Rows match by `profile`, and their contents match only when the group, friend and label
 * lists are also equal. Clicks and toggle changes go to the `AlternativePhotoListener`, and the
 * row's item is read from `photos` again at click time. Image loading is delegated to
 * `AlternativePhotoUtils`.
 */
package com.im.setting.privacy.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.UserRecord
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.setting.appearance.widget.SettingCheckable
import com.im.setting.appearance.widget.SettingClickable
import com.im.setting.privacy.PrivacyRangeHelper
import com.im.user.uinfo.UserAccountManager2

class AlternativePhotoAdapter(
    val userId: Long,
    val listener: AlternativePhotoListener
) : RecyclerView.Adapter<AlternativePhotoAdapter.AlternativePhotoViewHolder>() {

    /**
     * Setting this runs `DiffUtil.calculateDiff` synchronously on the calling thread, and a null
     * list is treated as empty on either side.
     */
    var photos: List<UserRecord.UserDetail>? = null
        set(value) {
            // The previous list is captured before `field` is overwritten, because inside the
            // callback `photos` already returns the new list.
            val old = field
            field = value
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = run {
                    val oldItem = old?.getOrNull(oldItemPosition)
                    val newItem = photos?.getOrNull(newItemPosition)
                    // Entries whose profiles differ can never have equal contents, so the range
                    // lists are only compared for matching items.
                    if (!isSameItem(oldItem, newItem)) {
                        false
                    } else {
                        with(PrivacyRangeHelper) { oldItem?.groupIds.isSameList(newItem?.groupIds) } &&
                                with(PrivacyRangeHelper) { oldItem?.friendIds.isSameList(newItem?.friendIds) } &&
                                with(PrivacyRangeHelper) { oldItem?.labels.isSameList(newItem?.labels) }
                    }
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                    isSameItem(old?.getOrNull(oldItemPosition), photos?.getOrNull(newItemPosition))

                override fun getOldListSize() = old?.size ?: 0
                override fun getNewListSize() = photos?.size ?: 0

                // Two nulls count as the same item, a null against a non-null does not, and
                // otherwise `profile` equality decides.
                private fun isSameItem(oldItem: UserRecord.UserDetail?, newItem: UserRecord.UserDetail?): Boolean {
                    if (oldItem == null && newItem == null) return true
                    if (oldItem == null || newItem == null) return false
                    return oldItem.profile == newItem.profile
                }
            }).dispatchUpdatesTo(this)
        }

    override fun getItemCount(): Int = photos?.size ?: 0

    override fun onBindViewHolder(holder: AlternativePhotoViewHolder, position: Int) {
        // Positions outside the list leave the holder unbound instead of throwing.
        val item = photos?.getOrNull(position) ?: return
        // Only position 0 is flagged as first, so only that row can show and report the toggle.
        holder.bind(position == 0, item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlternativePhotoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_alternative_photo, parent, false)
        return AlternativePhotoViewHolder(view)
    }

    inner class AlternativePhotoViewHolder(view: View)
        : RecyclerView.ViewHolder(view), SettingCheckable.CheckedChangeListener {

        val photoView: ImageView = view.findViewById(R.id.alternativePhoto)
        val showToNonContactView: SettingCheckable = view.findViewById(R.id.showToNonContact)
        val photoDescView: SettingClickable = view.findViewById(R.id.alternativePhotoDesc)

        init {
            // Clicks are debounced at 300 ms, and the position is read at click time.
            // `absoluteAdapterPosition` is -1 for a detached holder, so `getOrNull` returns null
            // and the click is ignored.
            photoView.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
                override fun onSafeClick(view: View?) {
                    val data = photos?.getOrNull(absoluteAdapterPosition) ?: return
                    listener.onPhotoClick(data, absoluteAdapterPosition)
                }
            })
            photoDescView.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
                override fun onSafeClick(view: View?) {
                    val data = photos?.getOrNull(absoluteAdapterPosition) ?: return
                    listener.onDescClick(data, absoluteAdapterPosition)
                }
            })
        }

        override fun onCheckedChanged(checkable: SettingCheckable?, isChecked: Boolean) {
            // Only the checked state is forwarded, not the row or its item, because the setting
            // applies to the user rather than to one photo.
            listener.onShowToNonContactChanged(isChecked)
        }

        fun bind(isFirst: Boolean, item: UserRecord.UserDetail) {
            AlternativePhotoUtils.loadAlternativePhoto(photoView, userId, item)
            // Holders are recycled, so the listener is attached only for the first row and cleared
            // otherwise. A reused holder at another position then cannot report toggle changes.
            showToNonContactView.visibility = if (isFirst) View.VISIBLE else View.GONE
            if (isFirst) {
                showToNonContactView.isChecked =
                    UserAccountManager2.getInstance().getUserInfoById(userId).alterPhotos?.enabled ?: false
                showToNonContactView.setOnCheckedChangeListener(this)
            } else {
                showToNonContactView.setOnCheckedChangeListener(null)
            }

            var desc = with(PrivacyRangeHelper) { item.countSummary() }
            // An empty summary is replaced by the "add" string, so the row always shows some text.
            if (TextUtils.isEmpty(desc)) {
                desc = photoDescView.context.getString(R.string.add)
            }
            photoDescView.setSettingDisplayText(desc)
        }
    }

    interface AlternativePhotoListener {
        fun onPhotoClick(photo: UserRecord.UserDetail, position: Int)
        fun onDescClick(photo: UserRecord.UserDetail, position: Int)
        fun onShowToNonContactChanged(checked: Boolean)
    }
}
