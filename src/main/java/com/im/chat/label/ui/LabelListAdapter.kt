/*
 * Shows labels in a multi-select settings list with an add button and deletion, filling each row's
 * count and summary text asynchronously from a per-user label manager and caching them in an LRU
 * cache keyed by label id. Rows can be reordered by holding a drag button: the touch listener from
 * onCreateViewHolder starts an ItemTouchHelper drag, and DragCallback moves entities step by step
 * and reports the final order to the DragInteraction. The ItemTouchHelper is created in init and
 * acts only after onAttachedToRecyclerView attaches it. While a row is dragged, onChildDraw keeps
 * it inside the list area and scrolls the app bar in 10 px steps when it reaches an edge.
 */
package com.im.chat.label.ui

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.util.LruCache
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.ThreadUtils
import com.google.android.material.appbar.AppBarLayout
import com.im.R
import com.im.chat.label.Label
import com.im.chat.label.LabelManger
import com.im.common.ktx.getColorCompat
import com.im.common.ktx.getDefaultDimenPixelSize
import com.im.common.ktx.setGone
import com.im.common.ktx.work
import com.im.databinding.ItemLabelListBinding
import com.im.setting.notification.widget.BaseSettingListAdapter
import com.im.setting.notification.widget.DefaultItemViewFactory
import com.im.setting.notification.widget.ItemViewFactory
import com.im.setting.notification.widget.MultiSelectSettingListAdapter
import com.im.setting.notification.widget.Config
import com.im.setting.notification.widget.SettingListItem
import kotlin.math.max
import kotlin.math.min

class LabelListAdapter(uid: Long, dragInteraction: DragInteraction) : MultiSelectSettingListAdapter<Label>(
    Config.build {
        addMoreButton = AddItemHolder.getAddItem()
        deletable = true
        uniqueIdTransformer = { it.id }
    }
) {
    interface DragInteraction {
        fun onOrderChanged(labels: List<Label>)
        fun canDrag(): Boolean
    }

    var isDragEnabled: Boolean = false
    set(value) {
        if (field == value) return
        field = value
        notifyItemRangeChanged(0, itemCount)
    }
    // When true, description results that arrive for rebound rows do not trigger
    // notifyItemChanged.
    private var locked: Boolean = false
    private val itemTouchHelper: ItemTouchHelper
    private val labelManager: LabelManger
    // Maps label id to (count, summary text), keeping up to 50 entries; a miss falls back to
    // getEmptyDescription().
    private val summaryCache = LruCache<String, Pair<Int,String>>(50)
    var isLocked: Boolean
        get() = locked
        set(value) {
            locked = value
        }

    override fun defaultViewFactory(): ItemViewFactory<Label> {
        return object : DefaultItemViewFactory<Label>() {
            override fun bindSelection(
                v: View,
                position: Int,
                entity: SettingListItem.Entity<Label>,
                selected: Boolean,
                extraFlag: Boolean
            ) {
                val binding = updateBinding(v, entity, selected)
                val divider = binding.divider
                val label = entity.extra
                // Tags the icon with the bound label id so the async callback can tell whether
                // this view now shows another label.
                binding.tagIcon.tag = label.id

                // The divider's tag holds the drag state last applied; a fresh view has no tag, so
                // its first bind always sets the margin (40 dp when dragging, 16 dp otherwise).
                if (divider.getTag() != isDragEnabled) {
                    divider.setTag(isDragEnabled)
                    val params: ViewGroup.MarginLayoutParams = divider.layoutParams as ViewGroup.MarginLayoutParams
                    params.marginStart = if (isDragEnabled) {
                        getDefaultDimenPixelSize(R.dimen.dp_40)
                    } else {
                        getDefaultDimenPixelSize(R.dimen.dp_16)
                    }
                    divider.layoutParams = params
                }
                divider.setGone(position == lastPosition)

                // put returns the previous entry, so an equal pair means nothing changed and the
                // row is left alone; with no earlier entry and a count of 0 the row is also left
                // as bound. Example: a first result (0, "") only fills the cache, and a later (3,
                // "x") differs and refreshes the row.
                labelManager.loadLabelDescription(label.id) { count, desc ->
                  val pair = count to desc
                  val cached = summaryCache.put(label.id, pair)
                  if (cached == pair) return@loadLabelDescription
                  val emptyIcon = cached == null && count == 0
                  if (emptyIcon) return@loadLabelDescription
                  val tagId = binding.tagIcon.tag
                  // The view was reused for another label, so instead of writing into it the
                  // adapter finds this label's current position and notifies that row, posting to
                  // the main thread when called off it.
                  if (tagId != label.id) {
                      // the view has been rebound meanwhile, refresh this label's own row
                      work {
                          val targetItem = entities.find { it.extra.id == label.id }
                          val target = targetItem?.extra ?: return@work
                          val index = positionOf(target)
                          if (index != -1 && !isLocked) {
                              if (ThreadUtils.isMainThread()) {
                                  notifyItemChanged(index)
                              } else {
                                  ThreadUtils.runOnMainThread { notifyItemChanged(index) }
                              }
                          }
                      }
                  } else {
                      // Same label still bound, so the view is refreshed in place from the cache
                      // just updated.
                      updateBinding(v, entity, selected)
                  }
                }
            }

            /**
             * Fetches the binding stored on the tagName view by createContentView; the label's
             * name goes to tagDesc and the cached summary text to tagName.
             */
            private fun updateBinding(v: View, entity: SettingListItem.Entity<Label>, selected: Boolean): ItemLabelListBinding {
                val binding = v.findViewById<View>(R.id.tagName).getTag(R.id.extraViewTag1) as ItemLabelListBinding
                binding.selectable = isDragEnabled
                binding.checked = selected
                val label = entity.extra
                binding.tagIcon.tag = label.id
                binding.tagDesc = label.name;
                val descData = summaryCache.get(label.id) ?: getEmptyDescription()
                binding.count = descData.first
                binding.tagName = descData.second
                return binding
            }

            override fun createContentView(parent: ViewGroup, config: Config<Label>, multiselect: Boolean): View {
                val layoutBinding = ItemLabelListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val root = layoutBinding.root
                root.findViewById<View>(R.id.tagName).setTag(R.id.extraViewTag1, layoutBinding)
                // The parent's context must be a LifecycleOwner, otherwise this cast throws.
                layoutBinding.setLifecycleOwner(parent.context as LifecycleOwner)
                return root
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseSettingListAdapter<Label, Collection<Label>>.ClickableViewHolder {
        // Row layouts without a dragButton view get no touch listener and cannot start a drag.
        val d = super.onCreateViewHolder(parent, viewType)
        val dragButton = d.itemView
            .findViewById<View>(R.id.dragButton)
        if (dragButton != null) {
            dragButton.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event == null) {
                        return false
                    }
                    if (v == null) {
                        return false
                    }

                    when (event.getAction()) {
                        // Returning true on ACTION_DOWN keeps the following move and up events
                        // coming to this listener; the row is shown on a white background while
                        // pressed.
                        MotionEvent.ACTION_DOWN -> {
                            downTime = System.currentTimeMillis()
                            dragStarted = false
                            (v.parent as View).setBackgroundColor(getColorCompat(v.getContext(), R.color.white))
                            return true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            // dragging starts once the button has been held for more than 200 ms
                            val currentTimeMillis = System.currentTimeMillis()
                            // Example: pressed at t=1000, a move at 1150 does nothing and a move
                            // at 1250 starts the drag; dragStarted keeps startDrag from being
                            // called again in the same gesture.
                            if (currentTimeMillis - downTime > 200 && !dragStarted) {
                                itemTouchHelper.startDrag(d)
                                dragStarted = true
                            }
                        }

                        // Clears the pressed background when the finger lifts or the gesture is
                        // cancelled.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> (v.parent as View).setBackground(null)
                    }
                    return false
                }

                // Each view holder's listener keeps its own press time and drag flag.
                private var downTime = 0L
                private var dragStarted = false
            })
        }
        return d
    }

    init {
        val dragCallback1 = DragCallback(dragInteraction)
        itemTouchHelper = ItemTouchHelper(dragCallback1)
        labelManager = LabelManger.getInstance(uid)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    private inner class DragCallback(private val dragCallback: DragInteraction) :
        ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Vertical drags are allowed only when the adapter is in drag mode and the
            // DragInteraction also permits it; otherwise no movement is possible.
            if (isDragEnabled && dragCallback.canDrag()
            ) {
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Accepts every target; the data is reordered afterwards in onMoved.
            return true
        }

        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // Keeps the adapter's entities in step with each position swap made during the drag.
            moveEntity(fromPos, toPos)
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)
            // Runs when the drag ends, so the listener receives the complete new label order once
            // per drag.
            dragCallback.onOrderChanged(entities.map { it.extra })
        }

        override fun isLongPressDragEnabled(): Boolean {
            // Long-press dragging is off; drags start only from the drag button's touch listener.
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            var dY = dY
            // Looks up the app bar once, on the first drawn frame; its layout params must carry an
            // AppBarLayout.Behavior or the casts throw.
            if (!::header.isInitialized) {
                header = recyclerView.getRootView().findViewById(R.id.searchLayoutContainer)
                val params = header.layoutParams as CoordinatorLayout.LayoutParams
                behavior = params.behavior as AppBarLayout.Behavior
            }

            // keep the dragged item inside the list, scrolling the app bar when it reaches an edge
            val height = recyclerView.height
            // Space left below the app bar. Example: list height 1000, header height 200, offset
            // -50 gives 1000 - (200 - 50) = 850.
            val validHeight = height - (header.height + behavior.topAndBottomOffset)
            val itemView = viewHolder.itemView

            if (itemView.top + dY < 0) {
                if (behavior.topAndBottomOffset != 0) {
                    // Above the top edge the app bar expands by 10 px per frame toward offset 0
                    // (-30 becomes -20, -5 becomes 0), and the row is pinned with its top at 0.
                    behavior.topAndBottomOffset = min(0, behavior.topAndBottomOffset + 10)
                }
                dY = -itemView.top.toFloat()
            } else if (itemView.bottom + dY > validHeight) {
                if (behavior.topAndBottomOffset != -header.totalScrollRange) {
                    // Past the bottom edge the app bar collapses by 10 px per frame toward
                    // -totalScrollRange (with a range of 120, -115 becomes -120), and the row's
                    // bottom is pinned at validHeight.
                    behavior.topAndBottomOffset =
                        max(-header.totalScrollRange.toDouble(), (behavior.topAndBottomOffset - 10).toDouble()).toInt()
                }
                dY = (validHeight - itemView.bottom).toFloat()
            }
            super.onChildDraw(
                canvas,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )
        }

        public override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        /**
         * Set on the first onChildDraw call and reused by later frames.
         */
        private lateinit var behavior: AppBarLayout.Behavior
        private lateinit var header: AppBarLayout
    }
}
