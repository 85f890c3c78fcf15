/*
 * Shows searchable settings in a RecyclerView, highlighting the search keyword in each row and
 * letting rows be swiped to delete. Assigning `settings` diffs the new list against the one on
 * screen inside `work`. `applyDiff` then runs on the main thread, installs the list and dispatches
 * the changes, but only if no later assignment has started meanwhile. Assign `keyword` before
 * `settings`, because the setter compares it with the keyword of the last finished diff to decide
 * whether every row must rebind. Rows are bound from `displayedSettings`, and each holder keeps
 * its item in the icon's tag for its click handlers.
 */
package com.im.setting.search

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.work
import com.im.common.widget.SwipeLayout
import com.im.common.widget.SwipeManager
import com.im.setting.appearance.AppearanceManager
import java.util.Locale

internal class SearchableSettingAdapter(
    val uid: Long,
    val deletable: Boolean,
    val interaction: SettingInteraction
) : RecyclerView.Adapter<SearchableSettingAdapter.SettingViewHolder>() {

    /**
     * The requested list, which can run ahead of what is shown until its diff is applied; an equal
     * list with an unchanged keyword starts no diff, while the same list with keyword "w" changed
     * to "wi" still rebinds every row.
     */
    var settings: List<SearchableSetting>? = null
        set(value) {
            // `lastKeyword` is recorded only after a diff is calculated, so a keyword change
            // counts only if `keyword` was assigned before this setter runs.
            val keywordChanged = !TextUtils.equals(keyword, lastKeyword)

            if (keywordChanged || field != value) {
                // The diff starts from the list on screen, which an earlier pending diff may not
                // have replaced yet; only the newest diff is dispatched.
                val oldList = displayedSettings
                field = value
                // For example, two quick assignments get generations 1 and 2; if diff 1 finishes
                // after `maxGeneration` became 2, `applyDiff` drops it.
                val generation = ++maxGeneration
                // The diff is calculated inside work; the result is always dispatched on the main thread
                work {
                    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {

                        // A null list counts as empty, so assigning null removes every row.
                        override fun getOldListSize() = oldList?.size ?: 0

                        override fun getNewListSize() = value?.size ?: 0

                        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            // Rows are matched by `uniqueId`, which for a `Setting` combines
                            // category id and setting id.
                            return oldList?.getOrNull(oldItemPosition)?.uniqueId == value?.getOrNull(
                                newItemPosition
                            )?.uniqueId
                        }

                        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            // A changed keyword forces a rebind so the highlight is refreshed
                            return areItemsTheSame(oldItemPosition, newItemPosition) && !keywordChanged
                        }
                    })
                    this@SearchableSettingAdapter.lastKeyword = keyword
                    // Dispatching changes the adapter, so it must run on the main thread; if
                    // `work` ran inline on the main thread, the diff is applied directly.
                    if (ApplicationUtil.isMainThread()) {
                        applyDiff(generation, value, result)
                    } else {
                        ApplicationUtil.runOnMain {
                            applyDiff(generation, value, result)
                        }
                    }
                }
            }
        }

    /**
     * Read by the `settings` setter and by `highlightKeyword` during bind; assigning it alone
     * redraws nothing.
     */
    var keyword: String? = null

    private var lastKeyword: String? = null

    /**
     * Changed only in `applyDiff`, right before dispatch, so the item count matches the changes
     * reported to the RecyclerView.
     */
    private var displayedSettings: List<SearchableSetting>? = null

    private var maxGeneration = 0

    private fun applyDiff(generation: Int, newList: List<SearchableSetting>?, result: DiffUtil.DiffResult) {
        if (generation != maxGeneration) return
        displayedSettings = newList
        result.dispatchUpdatesTo(this)
    }

    /**
     * One manager, handed to every row's `SwipeLayout` in `bind`, so rows share swipe state.
     */
    private val swipeLayoutManager by lazy { SwipeManager() }

    /**
     * Counts the displayed list, not `settings`, since a pending diff may not have been applied
     * yet.
     */
    override fun getItemCount() = displayedSettings?.size ?: 0

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        displayedSettings?.getOrNull(position)?.let(holder::bind)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_search_setting,
            parent,
            false
        )
        return SettingViewHolder(view)
    }

    /**
     * `onItemClick` defaults to doing nothing; only `onItemDelete` must be implemented.
     */
    interface SettingInteraction {

        fun onItemClick(item: SearchableSetting) {}

        fun onItemDelete(item: SearchableSetting)
    }

    inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView = itemView.findViewById<ImageView>(R.id.icon)

        private val nameView = itemView.findViewById<TextView>(R.id.name)

        private val hintView = itemView.findViewById<TextView>(R.id.hint)

        private  val swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipeLayout)

        init {
            itemView.findViewById<View>(R.id.content).setOnClickListener(
                object : DebouncedClickListener<Any>(300L) {
                    override fun onSafeClick(v: View?) {
                        // Any open swipe is reset first; a holder that was never bound has no tag
                        // and returns without calling out.
                        if (!swipeLayoutManager.isEmpty) {
                            swipeLayoutManager.resetCurrent()
                        }
                        val item = (iconView.tag as? SearchableSetting) ?: return
                        interaction.onItemClick(item)
                        swipeLayoutManager.resetCurrent()
                    }
                }
            )
            itemView.findViewById<View>(R.id.delete).setOnClickListener(
                object : DebouncedClickListener<Any>(300L) {
                    override fun onSafeClick(v: View?) {
                        if (!swipeLayoutManager.isEmpty) {
                            swipeLayoutManager.resetCurrent()
                        }
                        val item = (iconView.tag as? SearchableSetting) ?: return
                        interaction.onItemDelete(item)
                        swipeLayoutManager.resetCurrent()
                    }
                }
            )
            // When deleting is not allowed, swiping is turned off, so the delete button is not
            // revealed by a swipe.
            if (!deletable){
                swipeLayout.setDisabled(true)
            }
        }

        /**
         * Matches case-insensitively by lowercasing both strings with `Locale.ROOT` and colours
         * only the first match; "Wi-Fi Settings" with keyword "fi" gives index 3 and a span over
         * 3..5, "Fi". Returns null for null or empty text and the plain text when there is no
         * match.
         */
        private fun highlightKeyword(rawText: String?): CharSequence? {
            if (rawText.isNullOrEmpty()) {
                return null
            }
            val lowerText = rawText.lowercase(Locale.ROOT)
            keyword?.let { keyword ->
                val lowerKeyword = keyword.lowercase(Locale.ROOT)
                if (!TextUtils.isEmpty(lowerKeyword) && lowerText.contains(lowerKeyword)) {
                    return SpannableString(rawText)
                        .also {
                            val start = lowerText.indexOf(lowerKeyword)
                            it.setSpan(
                                ForegroundColorSpan(AppearanceManager.getThemeColorDefault()),
                                /* start = */ start,
                                /* end = */ start + lowerKeyword.length,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                }
            }
            return rawText
        }

        fun bind(item: SearchableSetting) {
            // Only categories show an icon; invisible rather than gone keeps the names aligned.
            iconView.isInvisible = item !is SettingCategory
            if (item is SettingCategory) {
                iconView.setImageResource(item.iconRes)
            }
            nameView.text = highlightKeyword(item.getName(nameView.context, uid))
            with(ViewUtils) { hintView.setTextOrHide(highlightKeyword(item.getHint(hintView.context, uid))) }
            swipeLayout.setSwipeManager(swipeLayoutManager)
            // Set last; the click listeners read the item from this tag.
            iconView.tag = item
        }
    }
}
