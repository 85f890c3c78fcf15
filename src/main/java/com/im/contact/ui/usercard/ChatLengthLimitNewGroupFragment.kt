/*
 * Shows a chat length limit picker: a RecyclerView of preset lengths plus a custom entry, a seek
 * bar sized from the view model's length range, and a tip text. onCreateView inflates the binding,
 * then parseIntent binds the intent to a LengthViewModel and attaches it to the layout. Tapping a
 * cell writes custom mode or a length into viewModel.limit and rebinds the old and new selected
 * cells, whose RoundedBorderDrawable border then takes the theme color. The view model rebuilds
 * its tip when limit reports property id 15, and onDestroy removes that callback.
 */
package com.im.contact.ui.usercard

import android.content.Intent
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.databinding.Observable
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.BaseActivity
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getContextColor
import com.im.common.ktx.getContextDimenPixelSize
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getStringWithArgs
import com.im.common.view.tintview.TintTextView
import com.im.contact.model.ChatLimitViewModel
import com.im.databinding.ChatLengthLimitNewGroupBinding
import com.im.setting.appearance.AppearanceManager

class ChatLengthLimitNewGroupFragment : UsercardBaseFragment() {

    private lateinit var binding: ChatLengthLimitNewGroupBinding

    /**
     * Created lazily on first access and scoped to this fragment, so the adapter, click handlers
     * and binding all share one instance.
     */
    private val viewModel by lazy { ViewModelProvider(this)[LengthViewModel::class.java] }

    override fun getTitle(): String? {
        return null
    }

    override fun onAttachActivity(activity: BaseActivity) {
        // Runs submit with the view model as receiver scope, so the member extension defined there
        // can be called on the activity.
        with(this@ChatLengthLimitNewGroupFragment.viewModel) { activity.submit() }
    }

    override fun parseIntent(intent: Intent): ChatLimitViewModel? {
        // Reads binding, which is lateinit, so this must run after onCreateView or the access
        // throws UninitializedPropertyAccessException.
        return viewModel.bindIntent(intent).also {
            binding.chatLengthLimit = viewModel
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChatLengthLimitNewGroupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the callback registered in LengthViewModel.refreshTip, so the fragment stops
        // receiving limit property changes once it is destroyed.
        viewModel.unobserveProperties()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.lifecycleOwner = viewLifecycleOwner

        binding.recyclerView.addItemDecoration(SpacingDecoration())
        binding.recyclerView.adapter = LengthAdapter()

        // The seek bar starts at zero, so its max is the width of the range: a range of 1..30
        // would give a max of 29.
        binding.seekBar.max =
            ChatLimitViewModel.lengthRange.last - ChatLimitViewModel.lengthRange.first
    }

    private inner class LengthAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // A negative entry stands for the custom length option
        private val items = listOf(
            *ChatLimitViewModel.lengthLevels.toTypedArray(),
            0,
            -1,
        )

        /**
         * Remembers which row was last bound as selected, so a click can rebind that old row and
         * clear its highlight.
         */
        private var selectedPosition = 0

        private fun getItem(position: Int): Int? {
            // getOrNull returns null for NO_POSITION (-1) or any stale index, so binds and clicks
            // on such rows do nothing.
            return items.getOrNull(position)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position) ?: return
            val title = ChatLimitViewModel.formatLengthShort(item)
            // In custom mode only the negative entry is highlighted; otherwise the entry equal to
            // limit.length is, so at most one preset matches a given length.
            val isSelected = if (viewModel.limit.isCustom) {
                item < 0
            } else {
                item == viewModel.limit.length
            }
            if (isSelected) {
                // Updated only on selected rows, so it keeps its old value if no row matches the
                // current limit.
                selectedPosition = holder.absoluteAdapterPosition
            }
            (holder.itemView as? TintTextView)?.apply {
                text = title
                setTint(isSelected)
                (background as? RoundedBorderDrawable)?.isChecked = isSelected
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return TintTextView(parent.context).run {
                gravity = Gravity.CENTER
                val verticalPadding = parent.context.getContextDimenPixelSize(R.dimen.dp_8)
                setPadding(0, verticalPadding, 0, verticalPadding)
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    parent.context.getContextDimenPixelSize(R.dimen.sp_14).toFloat()
                )
                setTextColor(parent.context.getContextColor(R.color.title_font_secondary))
                setBackground(RoundedBorderDrawable())
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // The drawable needs real bounds before its first draw; this one-shot listener
                // copies the laid-out width and height into it, then removes itself so it does not
                // run on later layouts.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            background?.setBounds(0, 0, width, height)
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
                LengthViewHolder(this, this@LengthAdapter, this@ChatLengthLimitNewGroupFragment)
            }
        }

        inner class LengthViewHolder(
            view: TintTextView,
            adapter: LengthAdapter,
            fragment: ChatLengthLimitNewGroupFragment,
        ) : RecyclerView.ViewHolder(view) {

            init {
                // Clicks within 300 ms of the previous one are dropped, so rapid taps cannot
                // toggle the limit several times.
                view.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
                    override fun onSafeClick(view: View?) {
                        val item = adapter.getItem(absoluteAdapterPosition)
                        if (item != null) {
                            // A negative item switches to custom mode and leaves the stored length
                            // alone; any other item clears custom mode and stores that item as the
                            // length.
                            if (item < 0) {
                                fragment.viewModel.limit.setCustom(true)
                            } else {
                                fragment.viewModel.limit.setCustom(false)
                                fragment.viewModel.limit.setLength(item)
                            }
                            // notifyItemChanged resolves to the enclosing adapter; rebinding the
                            // previous and the tapped row moves the highlight, and
                            // onBindViewHolder then records the new selectedPosition.
                            notifyItemChanged(selectedPosition)
                            notifyItemChanged(absoluteAdapterPosition)
                        }
                    }
                })
            }
        }
    }

    class SpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Each side gets half the gap, so two neighbours end up one full gap apart: if dp_12 is 24
         * px, each item gets 12 px per side and adjacent items sit 24 px apart.
         */
        val horizontalSpacing: Int = getDimenPixelSize(R.dimen.dp_12) / 2
        val verticalSpacing: Int = getDimenPixelSize(R.dimen.dp_8) / 2

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(
                horizontalSpacing,
                verticalSpacing,
                horizontalSpacing,
                verticalSpacing
            )
        }
    }

    private class RoundedBorderDrawable : Drawable() {

        val strokeWidth: Float = getDimenPixelSize(R.dimen.dp_1).toFloat()
        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@RoundedBorderDrawable.strokeWidth
        }
        private val cornerRadius: Float = getDimenPixelSize(R.dimen.dp_8).toFloat()
        private val bounds: RectF = RectF()
        private val borderColor: Int = getColorRes(R.color.final_cccccc)

        private var checked: Boolean = false
        var isChecked: Boolean
            get() = checked
            set(value) {
                // Invalidates only on a real change, so rebinding a row with the same state does
                // not force a redraw.
                if (checked != value) {
                    checked = value
                    invalidateSelf()
                }
            }

        override fun draw(canvas: Canvas) {
            // Checked cells use the current theme color, read at every draw; unchecked cells use
            // the fixed grey border color.
            paint.color =
                if (checked) AppearanceManager.getThemeColorDefault() else borderColor
            bounds.set(getBounds())
            val halfStrokeWidth = strokeWidth / 2
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the bounds: with a 2 px stroke the rectangle shrinks by 1 px on each side.
            bounds.inset(halfStrokeWidth, halfStrokeWidth)
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.OPAQUE", "android.graphics.PixelFormat"))
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }

    class LengthViewModel : ChatLengthLimitFragment.MessageLimitViewModel() {

        private val propertyCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Only property id 15 triggers a rebuild of the tip; all other property changes on
                // limit are ignored.
                if (propertyId == 15) {
                    tipField.set(getExplainText())
                }
            }
        }

        override fun getExplainText(): String {
            // A days value of 0 selects the forever tip; any other value fills the second tip
            // string with formatDuration of the days.
            return if (limit.days == 0) {
                getStringWithArgs(R.string.chat_limit_forever_tip)
            } else {
                getStringWithArgs(R.string.chat_limit_tip_02, ChatLimitViewModel.formatDuration(limit.days))
            }
        }

        override fun refreshTip() {
            super.refreshTip()
            // Hooks the callback after the base refresh, so later changes to limit keep tipField
            // in sync without another call to refreshTip.
            limit.addOnPropertyChangedCallback(propertyCallback)
        }

        fun unobserveProperties() {
            // Called from the fragment's onDestroy; after this, changes to limit no longer update
            // tipField.
            limit.removeOnPropertyChangedCallback(propertyCallback)
        }
    }
}
