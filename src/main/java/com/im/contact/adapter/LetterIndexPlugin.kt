/*
 * Links a LetterIndexView and the contact RecyclerView in both directions. On each adapter data
 * change, a background task maps every label item of type 1088 to its list position. It then sends
 * the enabled letters to the index view on the main thread. Touching a letter jumps the list to
 * that letter's mapped position. Scrolling reads the sticky header's text and highlights the
 * matching letter. onAttach registers the observer and the listener, and onDetach removes both and
 * drops the index view, so updates and setIndexHidden do nothing afterwards.
 */
package com.im.contact.adapter

import android.util.SparseIntArray
import android.view.HapticFeedbackConstants
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.TaskRunner
import com.im.R
import com.im.common.ktx.RecyclerDataObserver
import com.im.common.ktx.ViewUtils
import com.im.common.ktx.runWork
import com.im.common.widget.letterindex.LetterIndexEvents
import com.im.common.widget.letterindex.LetterIndexView

class LetterIndexPlugin(private var letterIndexView: LetterIndexView?) :
    AbstractContactAdapter.ContactAdapterPlugin() {

    /**
     * One object serves both as the list's scroll listener and as the index's touch listener, so
     * it can hold one currentLetter for both directions.
     */
    private inner class LetterSelectionListener : RecyclerView.OnScrollListener(),
        LetterIndexView.OnTouchingLetterChangedListener {
        private var recyclerView: RecyclerView? = null
        private var layoutManager: LinearLayoutManager? = null
        private var letterView: LetterIndexView? = null
        private var scrollState = RecyclerView.SCROLL_STATE_IDLE
        private var currentLetter: String? = null
        /**
         * This is true only while onTouchingLetterChanged runs, so header-driven updates made
         * during a jump are ignored.
         */
        private var selectingLetter = false
        private val isNotAttached: Boolean
            get() = recyclerView == null || null == letterView || null == layoutManager || !recyclerView!!.isAttachedToWindow

        // Syncs the selected index letter with the current sticky header text
        private fun updateLetterFromHeader() {
            if (isNotAttached) return
            if (selectingLetter) return

            val header = recyclerView?.let {
                StickyHeadFinder.findStickyHeader(it)
            }
            val headerView = if (header != null) header.headerView else null
            val headerText = headerView as? TextView
            if (headerText != null) {
                val letter = headerText.text
                if (letter != null) {
                    val letterStr = letter.toString().trim()
                    // This only forwards changes, so scroll frames under the same header don't
                    // call setSelectedLetter again.
                    if (currentLetter != letterStr) {
                        currentLetter = letterStr
                        letterView?.setSelectedLetter(letterStr)
                    }
                }
            }
        }

        override fun onTouchingLetterChanged(letter: String, index: Int) {
            if (isNotAttached) return

            // Repeated touch events on the letter already chosen do nothing.
            if (currentLetter != null && currentLetter == letter) {
                return
            }

            selectingLetter = true
            currentLetter = letter
            letterView?.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)

            // "↑" always jumps to the top of the list
            val pos: Int = if ("↑" == letter) {
                0
            } else {
                // A letter missing from the map gives -1, so the list doesn't scroll, but
                // currentLetter still changes.
                letterPositions[letter] ?: -1
            }
            if (pos >= 0) {
                recyclerView?.stopScroll()
                layoutManager?.scrollToPositionWithOffset(pos, 0)

                // reset is called on the sticky header only for a jump to position 0.
                if (pos == 0) {
                    recyclerView?.let {
                        StickyHeadFinder.findStickyHeader(it)
                    }?.reset()
                }
            }

            selectingLetter = false
        }

        fun attach(letterView: LetterIndexView?, recyclerView: RecyclerView?) {
            if (letterView == null || recyclerView == null) {
                return
            }
            val lm = recyclerView.getLayoutManager()
            // require throws IllegalArgumentException when the layout manager is missing or isn't
            // a LinearLayoutManager.
            require(lm is LinearLayoutManager) {
                "this plugin should be added after RecyclerView has a LinearLayoutManager"
            }

            layoutManager = lm
            this.letterView = letterView
            this.recyclerView = recyclerView

            letterView.addOnTouchingLetterChangedListener(this)
            recyclerView.addOnScrollListener(this)
        }

        fun detach() {
            letterView?.removeOnTouchingLetterChangedListener(this)
            recyclerView?.removeOnScrollListener(this)

            layoutManager = null
            letterView = null
            recyclerView = null
        }

        override fun onCancel() {
            LetterIndexEvents.notifyListener(this)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            scrollState = newState
            updateLetterFromHeader()
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Calls made while the list is idle are skipped, such as those after a
            // scrollToPositionWithOffset jump, so the letter picked by touch is not replaced by
            // one read from the header.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) return
            updateLetterFromHeader()
        }
    }

    /**
     * This holds the latest map-rebuild task and is cancelled when a newer data change arrives.
     */
    private var pendingWork: TaskRunner.TaskCallback? = null
    private var letterListener: LetterSelectionListener? = null
    private var indexHidden = false
    /**
     * A LinkedHashMap keeps labels in adapter order, so the enabled letters follow the list's
     * order. The whole map is swapped out under the plugin's lock.
     */
    private var letterPositions: Map<String, Int> = LinkedHashMap()

    private val adapterDataObserver: RecyclerDataObserver = object : RecyclerDataObserver() {
        override fun onChanged() {
            val adapter = this@LetterIndexPlugin.adapter ?: return
            val letterIndexView = letterIndexView ?: return

            if (pendingWork != null) {
                pendingWork!!.cancel()
            }

            val plugin_ = this@LetterIndexPlugin
            // Rebuilds the letter -> adapter position map off the main thread
            pendingWork = runWork {
                // A null result becomes an empty list, which gives an empty map and leaves only
                // the first source letter enabled.
                val letterLabelItems: Iterable<*> = adapter.itemsOfType(1088) ?: emptyList<Any>()
                val positions = LinkedHashMap<String, Int>()
                for (ele in letterLabelItems) {
                    if (ele !is ContactUIItem.AbcLabelItem) continue
                    val labelItem = ele

                    val labelHash = labelItem.contentHash()
                    // Each label is found by its content hash and then turned into a list position
                    // that counts headers. With duplicate labels the last one wins, so two "A"
                    // labels at 3 and 10 map "A" to 10.
                    val index = adapter.indexOfItem(
                        1088,
                        labelHash
                    )
                    val label = labelItem.label ?: continue
                    positions[label] =
                        adapter.getPositionWithHeaders(index)
                }

                // This skips the UI update when the task was cancelled or the new map equals the
                // current one.
                if (isCanceling() || plugin_.letterPositions == positions) {
                    return@runWork
                }

                synchronized(plugin_) {
                    plugin_.letterPositions = positions

                    val letters: MutableList<String?> = ArrayList()
                    // The first source letter, which init swaps for a search drawable, always
                    // stays enabled and comes first. For example, labels A and C give [source[0],
                    // A, C].
                    letters.add(letterIndexView.lettersSource.get(0))
                    letters.addAll(plugin_.letterPositions.keys)

                    // setEnabledLetters is only called on the main thread, and is posted there
                    // when this runs on a worker.
                    if (ApplicationUtil.isMainThread()) {
                        letterIndexView.setEnabledLetters(letters)
                        LogUtils.verbose(
                            "BF109",
                            "update letter index view:" + plugin_.letterPositions.size
                        )
                    } else {
                        ApplicationUtil.runOnMain(Runnable {
                            letterIndexView.setEnabledLetters(letters)
                            LogUtils.verbose(
                                "BF109",
                                "update letter index view:" + plugin_.letterPositions.size
                            )
                        })
                    }
                }
            }
        }
    }

    init {
        val replacement = SparseIntArray(1)
        replacement.put(0, R.drawable.ic_contact_fragment_letter_index_search)
        // Letter slot 0 is drawn as a search icon. The !! throws if the plugin was built with a
        // null view.
        letterIndexView!!.setLettersReplacement(replacement)
    }

    override fun onAttach(recyclerView: RecyclerView, adapter: AbstractContactAdapter) {
        super.onAttach(recyclerView, adapter)

        adapter.registerAdapterDataObserver(adapterDataObserver)

        letterListener = LetterSelectionListener()
        letterListener!!.attach(letterIndexView, recyclerView)
    }

    override fun onDetach(recyclerView: RecyclerView, adapter: AbstractContactAdapter) {
        super.onDetach(recyclerView, adapter)

        adapter.unregisterAdapterDataObserver(adapterDataObserver)

        if (letterListener != null) {
            letterListener!!.detach()
            letterListener = null
        }

        // Clearing this makes later data changes and setIndexHidden return early, so the plugin
        // can't drive an index view again.
        letterIndexView = null
    }

    fun scrollToTop() {
        if (isDestroyed) {
            return
        }
        val recyclerView = this.recyclerView
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0)
            StickyHeadFinder.findStickyHeader(
                recyclerView
            )?.reset()
        }
        // This runs even when recyclerView is null, as long as the index view is still present.
        this.letterIndexView?.setSelectedIndex(-1, false)
    }

    fun setIndexHidden(hide: Boolean) {
        if (null == letterIndexView) return

        // The selected index is reset only when the hidden state actually changes.
        if (indexHidden != hide) {
            letterIndexView!!.setSelectedIndex(-1, false)
        }

        indexHidden = hide
        letterIndexView?.let {
            with(ViewUtils) {
                it.setGone(
                    hide
                )
            }
        }
    }
}
