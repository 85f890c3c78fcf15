/*
 * Shows one row of three checkable options that mute notices for replies, for mentions of you and
 * for mentions of everyone. The row reads and writes their state directly through the fragment's
 * muteFlags array. Each option's position in checkableIds is its index in that array. That index
 * is stored as a view tag when the holder is created and read back by the change listener.
 */
package com.im.setting.notification.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.im.R
import com.im.setting.appearance.widget.SettingCheckable

internal class MuteSettingAdapter(private val fragment: NotificationSettingFragment) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order matters: index 0 is reply, 1 is atYou and 2 is atAll, the same order the fragment
     * uses to fill muteFlags from the mention.
     */
    private val checkableIds = arrayOf(R.id.reply, R.id.atYou, R.id.atAll)

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Binding only pushes the current flags into the views, because the listeners are attached
     * once in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        checkableIds.forEachIndexed { index, id ->
            holder.itemView.findViewById<SettingCheckable>(id)?.setChecked(fragment.muteFlags[index])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.view_notification_when_mute, parent, false).let {
            object : RecyclerView.ViewHolder(it) {
                init {
                    checkableIds.forEachIndexed { index, id ->
                        it.findViewById<SettingCheckable>(id)?.also {
                            // 在 checkBox 的 tag 上设置存储 index 的数据
                            it.setTag(R.id.extraViewTag1, index)
                            it.setOnCheckedChangeListener { checkable, isChecked ->
                                val i = checkable?.getTag(R.id.extraViewTag1)
                                // A missing or non-Int tag leaves the flags unchanged.
                                if(i is Int) {
                                    fragment.muteFlags[i] = isChecked
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
