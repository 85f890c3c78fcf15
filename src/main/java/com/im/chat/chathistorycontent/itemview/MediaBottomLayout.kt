/*
 * Bar with cancel, delete, share and forward buttons, inflated through view binding, that passes
 * clicks to a MediaBottomActionListener. Callers set it with setDelegate, then push state through
 * updateSelectionState and setContainsCombined; setting GONE resets the count display.
 */
package com.im.chat.chathistorycontent.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.im.databinding.MediaBottomLayoutBinding

class MediaBottomLayout constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val binding: MediaBottomLayoutBinding =
        MediaBottomLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        viewCache = mutableMapOf()
        bindActions()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Each button keeps its own last accepted click time in a captured local and drops clicks
     * within 500 ms of it: clicks at t, t+300 and t+600 call the delegate at t and t+600. The time
     * is stored even when no delegate is set.
     */
    private fun bindActions() {
        var lastTimeCancel: Long = 0
        binding.cancelButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastTimeCancel > 500) {
                lastTimeCancel = System.currentTimeMillis()
                delegate?.onCancel()
            }
        }

        var lastTimeDelete: Long = 0
        binding.deleteButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastTimeDelete > 500) {
                lastTimeDelete = System.currentTimeMillis()
                delegate?.onDelete()
            }
        }

        var lastTimeShare: Long = 0
        binding.shareButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastTimeShare > 500) {
                lastTimeShare = System.currentTimeMillis()
                delegate?.onShare()
            }
        }

        var lastTimeForward: Long = 0
        binding.forwardButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastTimeForward > 500) {
                lastTimeForward = System.currentTimeMillis()
                delegate?.onForward()
            }
        }


    }

    /**
     * Count 0 hides the counter; allSame false dims share and forward to 0.5 alpha and disables
     * them, so (3, false) shows "3" with both disabled.
     */
    fun updateSelectionState(count: Int, allSame: Boolean) {
        binding.countText.visibility =
            if (count > 0) View.VISIBLE else View.GONE
        binding.countText.text = count.toString()

        val enabledAlpha = if (allSame) 1.0f else 0.5f

        binding.shareButton.alpha = enabledAlpha
        binding.shareButton.isEnabled = allSame

        binding.forwardButton.alpha = enabledAlpha
        binding.forwardButton.isEnabled = allSame
    }

    /**
     * Only delete changes here; share and forward keep their state.
     */
    fun setContainsCombined(hasCombined: Boolean) {
        binding.deleteButton.alpha = if (hasCombined) 0.5f else 1.0f
        binding.deleteButton.isEnabled = !hasCombined
    }

    /**
     * Listeners read this at click time, so clicks before setDelegate reach nobody.
     */
    private var delegate: MediaBottomActionListener? = null

    fun setDelegate(delegate: MediaBottomActionListener) {
        this.delegate = delegate
    }

    /**
     * Only GONE resets, to count 0 with share and forward enabled; INVISIBLE keeps the state, and
     * delete is never reset.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == GONE) {
            updateSelectionState(0, true)
        }
        super.setVisibility(visibility)
    }
}
