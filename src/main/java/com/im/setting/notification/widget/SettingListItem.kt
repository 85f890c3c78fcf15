/*
 * Models the rows of a settings list as typed items: separators, headers, action rows and a
 * container holding a run of entities placed at an adapter offset. The container turns adapter
 * positions into indices of its backing list by subtracting startPosition, and any position
 * outside positionRange yields null, false or -1. The backing list also maps each entity's extra
 * value to a holder of that entity and its list index, so lookups by value need no scan. Each
 * mutating list call keeps that map in step. When a unique-id function is supplied, lookups by
 * value try the derived id first.
 */
package com.im.setting.notification.widget

import androidx.annotation.StringRes
import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getStringWithArgs
import java.util.Collections

sealed class SettingListItem(val type: Int) {

    companion object {
        const val TYPE_SEPARATOR = 0x110
        const val TYPE_HEADER = 0x111
        const val TYPE_ENTITIES = 0x112
        const val TYPE_ACTION = 0x113
    }

    object SeparatorItem : SettingListItem(TYPE_SEPARATOR)

    class HeaderItem(@StringRes private val textRes: Int, val caps: Boolean) : SettingListItem(TYPE_HEADER) {
        val color: Int = getColorRes(R.color.prompt_text)

        // Resolved once when the item is created
        val text: String = getStringWithArgs(textRes)
    }

    class ActionItem(
        @StringRes val textRes: Int,
        val drawableStart: Int? = null,
        val addAfterEntity: Boolean = true
    ) : SettingListItem(TYPE_ACTION) {
        /**
         * This is a getter, so the string is looked up on every read, unlike HeaderItem's text,
         * which is fixed at construction.
         */
        val text: String
            get() = getStringWithArgs(textRes)
    }

    // Equality ignores the selectable flag
    class Entity<T>(val displayText: String, val extra: T, var selectable: Boolean = true) {

        /**
         * Entities are equal when class, displayText and extra match, and hashCode uses the same
         * two fields, so hashed collections stay consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Entity<*>

            if (displayText != other.displayText) return false
            if (extra != other.extra) return false

            return true
        }

        override fun hashCode(): Int {
            var result = displayText.hashCode()
            result = 31 * result + (extra?.hashCode() ?: 0)
            return result
        }
    }

    class EntitiesContainer<T>(
        var startPosition: Int = 0,
        uniqueIdTransformer: ((T) -> String?)? = null
    ) : SettingListItem(TYPE_ENTITIES) {

        private val entities = EntityMap(uniqueIdTransformer)

        val size get() = entities.size

        /**
         * With startPosition 3 and four entities, lastPosition is 6 and positionRange is 3..6.
         * With no entities, lastPosition is 2 and the range is empty, so every positional call
         * fails.
         */
        val lastPosition get() = startPosition + size - 1

        val positionRange get() = startPosition..lastPosition

        fun addEntity(entity: Entity<T>) {
            entities.add(entity)
        }

        fun getEntities(): List<Entity<T>> {
            return entities
        }

        operator fun get(position: Int): Entity<T>? {
            // For example, adapter position 5 with startPosition 3 reads list index 2.
            return if (position in positionRange) entities[position - startPosition] else null
        }

        fun findEntityByValue(value: T) = entities.getEntityByValue(value)

        fun getPositionOf(value: T?): Int {
            val pos = entities.getPositionByValue(value)
            return if (pos == -1) -1 else pos + startPosition
        }

        fun removeEntity(entity: Entity<T>): Int {
            val pos = entities.indexOf(entity)
            // The index is taken before removal, since removal shifts later entries; it is only
            // used when the entity was found.
            return if (entities.remove(entity)) (startPosition + pos) else -1
        }

        fun setEntities(entities: List<Entity<T>>) {
            // List equality uses Entity.equals, so a new list that differs only in selectable
            // flags counts as unchanged and is not applied.
            if (this.entities == entities) return
            // Clearing first matters because addAll records positions starting from zero.
            this.entities.clear()
            this.entities.addAll(entities)
        }

        fun setEntityAt(adapterPosition: Int, entity: Entity<T>): Boolean {
            if (adapterPosition !in positionRange) return false
            entities[adapterPosition - startPosition] = entity
            return true
        }

        fun moveEntity(fromPos: Int, toPos: Int): Boolean {
            if (fromPos !in positionRange || toPos !in positionRange) return false
            // Collections.swap writes through set, so the value index is updated for both moved
            // entities.
            Collections.swap(entities, fromPos - startPosition, toPos - startPosition)
            return true
        }

        // List of entities that also indexes each entity and its position by the entity's value
        private class EntityMap<T>(val uniqueIdTransformer: ((T) -> String?)?) :
            ArrayList<Entity<T>>() {
            data class Holder<T>(var e: Entity<T>?, var position: Int)

            private val holderMap = object : HashMap<T, Holder<T>>() {
                private val idsHolderMapping: MutableMap<String, Holder<T>>? =
                    uniqueIdTransformer?.let { LinkedHashMap<String, Holder<T>>() }

                private fun getUniqueId(key: T): String {
                    return uniqueIdTransformer?.invoke(key) ?: ""
                }

                override fun clear() {
                    super.clear()
                    idsHolderMapping?.clear()
                }

                override fun get(key: T): Holder<T>? {
                    // When ids are in use, the id mapping is consulted first and the value-keyed
                    // map is the fallback.
                    idsHolderMapping?.get(getUniqueId(key))?.let {
                        return it
                    }
                    return super.get(key)
                }

                override fun remove(key: T): Holder<T>? {
                    idsHolderMapping?.remove(getUniqueId(key))
                    return super.remove(key)
                }

                override fun put(key: T, value: Holder<T>): Holder<T>? {
                    // The id mapping is only written when the transformer yields a non-null id.
                    uniqueIdTransformer?.invoke(key)?.let { idsHolderMapping?.put(it, value) }
                    return super.put(key, value)
                }
            }

            /**
             * This reuses the holder already stored for this extra value or stores a new one, so
             * entities with equal extra values share one holder and the last one indexed wins.
             */
            private fun updateHolderIndex(entity: Entity<T>, index: Int) {
                holderMap[entity.extra]?.let {
                    it.e = entity
                    it.position = index
                } ?: run {
                    holderMap[entity.extra] = Holder(entity, index)
                }
            }

            override fun addAll(elements: Collection<Entity<T>>): Boolean {
                // Positions are recorded from zero, which matches the list only if it was empty
                // beforehand, as setEntities ensures.
                holderMap.clear()
                if (elements.isNotEmpty()) {
                    elements.forEachIndexed { index, entity ->
                        updateHolderIndex(entity, index)
                    }
                }
                return super.addAll(elements)
            }

            override fun clear() {
                super.clear()
                holderMap.clear()
            }

            fun getEntityByValue(value: T): Entity<T>? {
                return holderMap[value]?.e
            }

            fun getPositionByValue(value: T?): Int {
                return if (value != null) holderMap[value]?.position ?: -1 else -1
            }

            override fun add(element: Entity<T>): Boolean {
                // The size before the add is the index the new element will take.
                updateHolderIndex(element, size)
                return super.add(element)
            }

            override fun set(index: Int, element: Entity<T>): Entity<T> {
                updateHolderIndex(element, index)
                return super.set(index, element)
            }

            override fun remove(element: Entity<T>): Boolean {
                holderMap.remove(element.extra)
                val index = indexOf(element)
                val removed = super.remove(element)
                // Every entry after the removed index moves down by one, so each is reindexed. For
                // example, removing index 1 of four re-records the former indices 2 and 3 as 1 and
                // 2.
                if (removed) for (i in index until size) updateHolderIndex(this[i], i)
                return removed
            }
        }
    }
}
