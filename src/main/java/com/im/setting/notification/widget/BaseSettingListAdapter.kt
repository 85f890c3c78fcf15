/*
 * Maps a RecyclerView list made of fixed rows (separators, hint headers, an optional add-more
 * button) and one block of entity rows onto adapter positions. The init block builds the items
 * list around a single EntitiesContainer. itemAt then resolves each position either to a fixed row
 * or, inside the block, to the container, which looks up the entity by that same adapter position.
 * Mutators first change the container or the items list and then send the matching notify call.
 * Selection state lives in the SelectionStrategy, which is handed the adapter so it can refresh
 * rows itself. Clicks on the content, add and delete views are routed to SettingItemListener, and
 * an open swipe row is collapsed before anything else happens.
 */
package com.im.setting.notification.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.ktx.notifyDataRangeChanged
import com.im.common.widget.SwipeLayout
import com.im.common.widget.SwipeManager

/**
 * E is the value held by each entity; T is the selection type reported by the selection strategy
 * through selection and setSelection.
 */
abstract class BaseSettingListAdapter<E, T : Any>(
    initialConfig: Config<E>?,
    initialViewFactory: ItemViewFactory<E>?,
    private val selectionStrategy: SelectionStrategy<E, T> // 选择策略（合并单/多选）
) : RecyclerView.Adapter<BaseSettingListAdapter<E, T>.ClickableViewHolder>() {

    var itemListener: SettingItemListener<E>? = null

    /**
     * setDeletable writes into this object, so a Config passed in by the caller is changed in
     * place.
     */
    private val config = initialConfig ?: Config()
    /**
     * Resolved on first access, so the open defaultViewFactory is not called while this base
     * constructor runs; the fallback order is the passed factory, then the subclass default, then
     * DefaultItemViewFactory.
     */
    val viewFactory: ItemViewFactory<E> by lazy {
        initialViewFactory ?: defaultViewFactory() ?: DefaultItemViewFactory() // 提供默认实现
    }
    /**
     * Created once from the deletable flag at construction; setDeletable neither creates nor drops
     * it.
     */
    private val swipeManager = if (config.deletable) SwipeManager(true) else null
    protected open fun defaultViewFactory(): ItemViewFactory<E>? = null

    /**
     * Starts true because init always adds a configured add-more button.
     */
    private var actionShown = true // 添加状态控制

    private val items: MutableList<SettingListItem>
    private val entityContainer: SettingListItem.EntitiesContainer<E>
    /**
     * When false, content clicks report onValueChanged instead of toggling selection.
     */
    var interactive = true

    /**
     * state counts the rows placed before the container, so it equals both the container's index
     * in items and its first adapter position, because every earlier item takes exactly one row.
     */
    init {
        items = mutableListOf()
        var state = 0
        if (config.topGapRequired) {
            items.add(SettingListItem.SeparatorItem)
            state++
        }
        if (config.topHintRes != null) {
            items.add(SettingListItem.HeaderItem(textRes = config.topHintRes!!, caps = true))
            state++
        }
        // With addAfterEntity false the button goes before the entity block; otherwise it is added
        // after it, below.
        if (config.addMoreButton != null && !config.addMoreButton!!.addAfterEntity) {
            items.add(config.addMoreButton!!)
            state++
        }
        entityContainer = SettingListItem.EntitiesContainer(
            startPosition = state,
            uniqueIdTransformer = config.uniqueIdTransformer
        )
        items.add(entityContainer)
        if (config.addMoreButton != null && config.addMoreButton!!.addAfterEntity) {
            items.add(config.addMoreButton!!)
        }
        if (config.bottomHint != null) {
            items.add(SettingListItem.HeaderItem(textRes = config.bottomHint!!, caps = false))
        }
        if (config.bottomGapRequired) {
            items.add(SettingListItem.SeparatorItem)
        }
    }

    override fun getItemCount(): Int {
        return items.size - 1 + entityContainer.size // every EntitiesContainer mean only one view holder, so the (size) entities equals one entity
    }


    // 获取项所在的 items 列表
    private fun itemAt(adapterPosition: Int): SettingListItem? {
        // Positions before the block map one-to-one onto items, positions from startPosition
        // through lastPosition all map to the container, and later positions skip the block's
        // extra rows. Example: items [separator, header, container, bottom hint] with 3 entities
        // gives position 5 the index 5 - 3 + 1 = 3, the bottom hint. Negative or too-large
        // positions give null.
        if (adapterPosition < 0) {
            return null
        }
        if (adapterPosition < entityContainer.startPosition) {
            return items.getOrNull(adapterPosition)
        } else if (adapterPosition <= entityContainer.lastPosition && entityContainer.startPosition <= adapterPosition) {
            return entityContainer
        }
        return items.getOrNull(adapterPosition - entityContainer.size + 1)
    }


    private fun itemFor(holder: RecyclerView.ViewHolder): SettingListItem? {
        return itemAt(holder.bindingAdapterPosition)
    }

    // 获取holder对应的实体项
    private fun entityFor(holder: RecyclerView.ViewHolder): SettingListItem.Entity<E>? {
        // An unbound holder has bindingAdapterPosition -1 (NO_POSITION), which itemAt turns into
        // null.
        val item = itemFor(holder)
        if (item != entityContainer) {
            return null
        }
        // The container is indexed by adapter position, not by offset inside the block.
        return entityContainer[holder.bindingAdapterPosition]
    }

    /**
     * The !! means this must only see positions below itemCount.
     */
    override fun getItemViewType(position: Int): Int = itemAt(position)!!.type


    fun setDeletable(value: Boolean) {
        if (value == config.deletable)
            return

        config.deletable = value
        if (!value) {
            // Collapses any open row so none stays swiped once deletion is off.
            swipeManager?.resetCurrent()
        }
        // Rebinds every row so onBindViewHolder enables or disables each row's SwipeLayout.
        notifyItemRangeChanged(0, itemCount)
    }


    /**
     * Takes an adapter position, like every container lookup in this class.
     */
    fun entityAt(adapterPosition: Int): SettingListItem.Entity<E>? {
        return entityContainer[adapterPosition]
    }

    val isDeletable: Boolean
        get() = config.deletable


    fun setEntities(list: List<SettingListItem.Entity<E>>) {
        val oldSize = entityContainer.size
        entityContainer.setEntities(list)
        // Both the old and the new count are passed so the range notification can cover changed,
        // added and removed rows.
        notifyDataRangeChanged(entityContainer.startPosition, oldSize, entityContainer.size)
    }


    fun findEntity(value: E): SettingListItem.Entity<E>? {
        val position = positionOf(value)
        // Falls back to a search by value when the position lookup returns -1.
        if (position != -1) return entityContainer[position]
        return entityContainer.findEntityByValue(value)
    }

    fun addEntity(entity: SettingListItem.Entity<E>) {
        entityContainer.addEntity(entity)
        // Notified after adding, so lastPosition already points at the new row.
        notifyItemInserted(entityContainer.lastPosition)
    }

    val entities: List<SettingListItem.Entity<E>>
        get() = entityContainer.getEntities()
    val lastPosition: Int
        get() = entityContainer.lastPosition

    val startPosition: Int
        get() = entityContainer.startPosition

    fun moveEntity(startPosition: Int, newPosition: Int) {
        if (startPosition == newPosition) return
        // Positions are adapter positions, and the move is only reported when the container says
        // it happened.
        if (entityContainer.moveEntity(startPosition, newPosition)) {
            notifyItemMoved(startPosition, newPosition)
        }
    }

    val entityCount: Int
        get() = entityContainer.size

    fun positionOf(value: E?) = entityContainer.getPositionOf(value)

    val selection: T?
        get() = selectionStrategy.selection


    fun setSelection(value: T?) {
        // The strategy gets the adapter so it can notify the rows whose selected state changed.
        if (selectionStrategy.selection == value) return
        selectionStrategy.setSelection(value, this)
    }

    fun replaceEntityAt(position: Int, entity: SettingListItem.Entity<E>) {
        if (entityContainer.setEntityAt(position, entity))
            notifyItemChanged(position)
    }

    fun removeEntity(entity: SettingListItem.Entity<E>) {
        // The container returns the removed row's adapter position, or -1 when the entity was not
        // present.
        val position = entityContainer.removeEntity(entity)
        if (position != -1) {
            notifyItemRemoved(position)
        }
    }

    // 动态控制AddMoreButton显示状态
    fun setActionShown(shown: Boolean) {
        // Does nothing without a configured button or when the state is unchanged.
        val actionButton = config.addMoreButton ?: return
        if (actionShown == shown) return

        actionShown = shown

        if (actionButton.addAfterEntity) {
            if (!shown) {
                if (items.remove(actionButton)) {
                    val lastPos = entityContainer.lastPosition
                    // The button sat right after the block, so its former row is lastPosition + 1.
                    notifyRemovedIfInRange(this, lastPos + 1)
                }
            } else {
                if (!items.contains(actionButton)) {
                    val containerIndex = items.indexOf(entityContainer)
                    items.add(containerIndex + 1, actionButton)
                    notifyItemInserted(entityContainer.lastPosition + 1)
                }
            }
        } else {
            if (!shown) {
                if (items.remove(actionButton)) {
                    // Removing a button that precedes the block shifts the block up one row, so
                    // the old button row equals the new startPosition; e.g. start 3 becomes 2 and
                    // row 2 is reported removed.
                    entityContainer.startPosition -= 1
                    notifyRemovedIfInRange(this, entityContainer.startPosition)
                }
            } else {
                if (!items.contains(actionButton)) {
                    val containerIndex = items.indexOf(entityContainer)
                    // Inserted directly in front of the container; the block moves down one row
                    // and the new button occupies the row just above it.
                    items.add(containerIndex, actionButton)
                    entityContainer.startPosition += 1
                    // 关键通知：添加 actionButton
                    notifyItemInserted(entityContainer.startPosition - 1)
                }
            }
        }
    }

    // 在移除之后调用，被移除的位置最多等于当前的 itemCount
    private fun notifyRemovedIfInRange(adapter: BaseSettingListAdapter<*, *>, position: Int) {
        // Called after items has shrunk, so itemCount is already the reduced count.
        if (position <= adapter.itemCount) {
            adapter.notifyItemRemoved(position)
        }
    }

    override fun onBindViewHolder(holder: ClickableViewHolder, position: Int) {
        val item = itemAt(position) ?: return

        if (item is SettingListItem.EntitiesContainer<*>) {
            // Entities are fetched by adapter position; an item of another type skips binding
            // entirely.
            @Suppress("UNCHECKED_CAST")
            val entity = item[position] as? SettingListItem.Entity<E> ?: return


            // 绑定选择状态
            viewFactory.bindSelection(
                holder.itemView, position, entity,
                selectionStrategy.isSelected(entity.extra),
                selectionStrategy is MultiSelectStrategy
            )

            // 更新侧滑布局
            val swipeLayout = holder.itemView.findViewById<SwipeLayout>(ItemViewFactory.swipeLayoutId)
            // Rows whose view has no SwipeLayout are not affected; otherwise the layout is enabled
            // with the shared manager only while deletable, so at most one row stays open through
            // that manager.
            if (swipeLayout != null) {
                if (config.deletable) {
                    swipeLayout.setSwipeManager(swipeManager)
                    swipeLayout.setDisabled(false)
                } else {
                    swipeLayout.setDisabled(true)
                }
            }
        } else {
            // 通过 viewFactory 处理 UI 改变
            viewFactory.bindView(holder.itemView, position, item)
        }
    }

    /**
     * Holders built with responseToEvent false attach no listeners at all.
     */
    inner class ClickableViewHolder(responseToEvent: Boolean, rowView: View) :
        RecyclerView.ViewHolder(rowView) {
        init {
            if (responseToEvent) {
                val ids = ItemViewFactory
                // 设置点击事件
                rowView.findViewById<View?>(ids.contentId)?.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
                    override fun onSafeClick(view: View) {
                        val manager = swipeManager
                        // While a swipe row is open, a click only collapses it and leaves
                        // selection untouched.
                        if (manager != null && !manager.isEmpty()) {
                            // 有展开的侧滑项时先收起
                            manager.resetCurrent()
                        } else {
                            val entity = entityFor(this@ClickableViewHolder) ?: return
                            // toggle returning true means the value is now selected
                            // (onValueSelected), false means it was deselected (onValueRemoved);
                            // non-selectable entities, or any click while interactive is false,
                            // only report onValueChanged.
                            if (interactive && entity.selectable) {
                                if (selectionStrategy.toggle(entity.extra, this@BaseSettingListAdapter)) {
                                    itemListener?.onValueSelected(entity.extra, entity)
                                } else {
                                    itemListener?.onValueRemoved(entity.extra, entity)
                                }
                            } else {
                                itemListener?.onValueChanged(entity.extra, entity)
                            }
                        }
                    }
                })
                // The add button uses a longer debounce than the row clicks (600 against 300) and
                // reports onReset rather than an entity.
                rowView.findViewById<View?>(ids.addId)?.setOnClickListener(object : DebouncedClickListener<Any>(600L) {
                    override fun onSafeClick(view: View) {
                        itemListener?.onReset()
                    }
                })
                rowView.findViewById<View?>(ids.deleteId)?.setOnClickListener(object : DebouncedClickListener<Any>(300L) {
                    override fun onSafeClick(view: View) {
                        val recyclerView = rowView.parent as? RecyclerView
                        // 列表动画进行中时忽略点击
                        if (recyclerView?.itemAnimator?.isRunning() == true) return
                        // The swipe row is collapsed before reporting; this handler removes
                        // nothing itself, since removal goes through removeEntity.
                        swipeManager?.resetCurrent()
                        val entity = entityFor(this@ClickableViewHolder) ?: return
                        itemListener?.onItemClick(entity)
                    }
                })
            }
        }
    }

    // 工厂方法创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClickableViewHolder {
        // The factory receives the config and the multi-select flag so it can build each row for
        // the current mode.
        val rowView = viewFactory.createView(parent, viewType, config, selectionStrategy is MultiSelectStrategy)
        // 仅 274、275 类型的行响应点击
        return if (viewType == 274 || viewType == 275) {
            ClickableViewHolder(true, rowView)
        } else {
            ClickableViewHolder(false, rowView)
        }
    }
}
