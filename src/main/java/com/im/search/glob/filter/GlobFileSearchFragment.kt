/*
 * Hosts two child search fragments of the same kind, one in normal mode and one in super-group
 * search mode, and lets a two-item segment switch between them. The kind comes from `type`, which
 * is kept across recreation through the saved state bundle. The children are built lazily from it
 * and added to the parent fragment manager in onViewCreated. Search, loading, visibility, back
 * handling and show caches are forwarded to both children, so both stay current while a swap shows
 * one and hides the other. Segment picks reach postSwapFragments through the companion, and
 * updateSegmentVisibility hides the segment when the filter's dialog ids leave only one side to
 * show.
 */
package com.im.search.glob.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.chat.chathistorycontent.HistoryFileFragment
import com.im.chat.chathistorycontent.HistoryHost
import com.im.chat.chathistorycontent.ImageVideoHistoryFragment
import com.im.chat.chathistorycontent.LinkHistoryFragment
import com.im.chat.chathistorycontent.MusicHistoryFragment
import com.im.chat.chathistorycontent.VoiceHistoryFragment
import com.im.chat.chathistorycontent.bean.BaseShow
import com.im.chat.chathistorycontent.bean.MultiItemBean
import com.im.common.widget.segment.Segmenter
import com.im.search.glob.DefaultSearchFragment
import com.im.search.glob.GlobalSearchBaseFragment

/**
 * file search result fragment
 *
 */
class GlobFileSearchFragment(private var type: Int = 0) : GlobalSearchBaseFragment() {

    /**
     * Created on first access. The context cast requires the host to implement HistoryHost
     * for types 1, 2, 4, 5 and 6. Because `type` is read at that moment, it must be final before
     * any use.
     */
    private val normalFragment: HistoryFileFragment by lazy {
        createFragmentForType(type, false)
    }

    /**
     * Built the same way as normalFragment, but with search mode set to true, so the same casting
     * and `type` timing rules apply.
     */
    private val superGroupFragment: HistoryFileFragment by lazy {
        createFragmentForType(type, true)
    }

    /**
     * Shows the super-group child and hides the normal one when superGroup is true, and does the
     * reverse otherwise. Any exception from the transaction, such as committing after state was
     * saved, is logged and the swap is dropped.
     */
    private fun swapFragments(superGroup: Boolean) {
        try {
            val fm = parentFragmentManager
            fm.beginTransaction().apply {
                if (superGroup) {
                    hide(normalFragment)
                    show(superGroupFragment)
                } else {
                    show(normalFragment)
                    hide(superGroupFragment)
                }
                commit()
            }
        } catch (e: Exception) {
            LogUtils.logException("GlobFileSearchFragment", e)
        }
    }

    /**
     * Only types 1, 2, 4, 5 and 6 get a history fragment tied to the host, marked with that same
     * type number and given the superGroup flag as its search mode. Any other value, including the
     * default 0, yields a DefaultSearchFragment with no host cast and no search mode set.
     */
    private fun createFragmentForType(type: Int, superGroup: Boolean): HistoryFileFragment {
        return when (type) {
            1 -> MusicHistoryFragment(context as HistoryHost)
                .apply {
                    withType(1)
                    setSearchMode(superGroup)
                }

            2 -> HistoryFileFragment(context as HistoryHost)
                .apply {
                    withType(2)
                    setSearchMode(superGroup)
                }

            4 -> VoiceHistoryFragment(context as HistoryHost)
                .apply {
                    withType(4)
                    setSearchMode(superGroup)
                }

            5 -> ImageVideoHistoryFragment(context as HistoryHost)
                .apply {
                    withType(5)
                    setSearchMode(superGroup)
                }

            6 -> LinkHistoryFragment(context as HistoryHost)
                .apply {
                    withType(6)
                    setSearchMode(superGroup)
                }

            else -> DefaultSearchFragment()
        }
    }

    /**
     * Defers the swap to the main thread through ApplicationUtil, so the listener callback returns
     * before the transaction runs.
     */
    private fun postSwapFragments(superGroup: Boolean) {
        ApplicationUtil.postToMain { swapFragments(superGroup) }
    }

    /**
     * Merges both children's caches into a new map. If a key is in both, the super-group entry
     * wins because it is put second.
     */
    override fun getShowCache(): Map<String, MultiItemBean<BaseShow>> {
        val showCache = HashMap<String, MultiItemBean<BaseShow>>()
        showCache.putAll(normalFragment.getShowCache())
        showCache.putAll(superGroupFragment.getShowCache())
        return showCache
    }

    /**
     * Only the normal child decides whether searching is possible; the super-group child is not
     * asked.
     */
    override fun isSearchable(): Boolean {
        return normalFragment.isSearchable()
    }

    override fun onLoadingChanged(loading: Boolean) {
        normalFragment.onLoadingChanged(loading)
        superGroupFragment.onLoadingChanged(loading)
    }

    /**
     * The segment state is refreshed first so it matches the current filter before both children
     * run the same search.
     */
    override fun performSearch() {
        updateSegmentVisibility()
        normalFragment.performSearch()
        superGroupFragment.performSearch()
    }

    /**
     * Maps view ids to views already found in this fragment's view. It is exposed as a plain Java
     * field.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns a cached view if there is one. Otherwise it looks the id up in the current view and
     * caches only a non-null result. It returns null when there is no view or no match, and
     * nothing is cached in that case.
     */
    fun getCachedView(viewId: Int): View? {
        var cached = viewCache[viewId]
        if (cached == null) {
            cached = view?.findViewById(viewId) ?: return null
            viewCache[viewId] = cached
        }
        return cached
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restores `type` before super.onCreate and before either lazy child is touched, so
        // recreated children match the saved type.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.global_file_search_container, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so a later view does not get references into the destroyed hierarchy.
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        normalFragment.setVisibleToUser(false)
        superGroupFragment.setVisibleToUser(false)
    }

    override fun onResume() {
        super.onResume()
        normalFragment.setVisibleToUser(true)
        superGroupFragment.setVisibleToUser(true)
        // Loading is tried only after both children are marked visible again.
        normalFragment.tryLoadData()
        superGroupFragment.tryLoadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val container = view.findViewById<View>(R.id.fragment_container)
        // make the container id unique so several instances can host their own children
        container.id = container.id + container.hashCode()
        val ftm = parentFragmentManager
        ftm.beginTransaction().apply {
            add(container.id, normalFragment)
            // Both children go into the same container, and the segment or a later swap decides
            // which one is visible.
            add(container.id, superGroupFragment)
            commit()
        }

        val segment = view.findViewById<Segmenter>(R.id.type_segment)
        // Segments are added in order, so position 0 holds tag 0 and position 1 holds tag 1 (super
        // groups). The companion treats only tag 1 as super group.
        segment.addSegment(Segmenter.SegmentItem(getString(R.string.logout_encrypted_message), 0))
        segment.addSegment(Segmenter.SegmentItem(getString(R.string.super_groups), 1))
        segment.setOnSegmentSelectedListener(FragmentSegmentListener(this))
        this.segment = segment
        updateSegmentVisibility()
    }

    /**
     * The segment is shown only when both getFullDialogIds(1) and getFullDialogIds(2) are
     * non-empty. With no dialog ids, or none for 2, it selects position 0 and hides the segment.
     * With none for 1, it selects position 1 (super groups) and hides the segment.
     */
    private fun updateSegmentVisibility() {
        when {
            currentFilter.dialogIds.isEmpty() -> {
                segment.setSelectedPosition(0)
                segment.visibility = View.GONE
            }

            currentFilter.getFullDialogIds(2).isEmpty() -> {
                segment.setSelectedPosition(0)
                segment.visibility = View.GONE
            }

            currentFilter.getFullDialogIds(1).isEmpty() -> {
                segment.setSelectedPosition(1)
                segment.visibility = View.GONE
            }

            else -> {
                segment.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Assigned in onViewCreated, so performSearch before the view exists would throw on access.
     */
    private lateinit var segment: Segmenter

    fun getType(): Int {
        return type
    }

    /**
     * Only changes which child gets built if called before either lazy child is first accessed.
     */
    fun setType(type: Int) {
        this.type = type
    }

    /**
     * Both children are always asked, with no short-circuit, so each handles back. The result is
     * true if either one handled it.
     */
    override fun handleBack(isRevoke: Boolean): Boolean {
        val normalHandled = normalFragment.handleBack(isRevoke)
        val superGroupHandled = superGroupFragment.handleBack(isRevoke)
        return normalHandled || superGroupHandled
    }

    companion object {
        // FragmentSegmentListener forwards the selected segment here.
        @JvmStatic
        fun handleSegmentSelected(fragment: GlobFileSearchFragment, item: Segmenter.SegmentItem) {
            // A segment tagged 1 shows the super-group child, and any other tag shows the normal
            // child.
            fragment.postSwapFragments(item.tag == 1)
        }
    }
}
