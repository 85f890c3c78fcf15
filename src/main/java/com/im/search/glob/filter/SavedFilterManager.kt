/*
 * Stores one user's saved search filters as a single JSON map, keyed by filter uuid, in a per-uid
 * shared preference. The map is parsed lazily on first use. Each save or remove rewrites the whole
 * JSON string. Readers get a list sorted by updateTime, newest first.
 */
package com.im.search.glob.filter

import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.im.search.model.SearchFilter
import com.im.setting.manager.SharedPreferenceDelegate
import com.im.user.util.JsonUtils

class SavedFilterManager(uid: Long) {
    private val filterStore = SharedPreferenceDelegate(uid = uid, key = "glob_filter_data", defaultValue = "")
    private var globFilterStr: String by filterStore
    private val filterMap: LinkedHashMap<String, SearchFilter> by lazy {
        val json = globFilterStr
        try {
            // If parsing throws, or the result is not a map, the error is logged and an empty map
            // is used instead.
            GsonUtils.fromJsonType(json, FilterMapTypeToken().type) as? LinkedHashMap<String, SearchFilter>
        } catch (e: Exception) {
            LogUtils.errorWithThrowable("BF109_JSON", "json to value failed,source json:$json", e)
            null
        } ?: LinkedHashMap()
    }

    /**
     * Stores the filter under its uuid, so saving the same uuid again replaces the entry. Only
     * refresh=true stamps updateTime with the current time.
     */
    fun saveFilter(filter: SearchFilter, refresh: Boolean) {
        if (refresh) {
            filter.updateTime = System.currentTimeMillis()
        }
        filterMap[filter.uuid] = filter
        globFilterStr = JsonUtils.toJson(filterMap)
    }


    /**
     * Allows a new filter only while fewer than maxFilterCount (20) are stored.
     */
    fun canAddFilter(): Boolean {
        return filterMap.size < maxFilterCount
    }

    /**
     * Returns the first stored filter that sameWith matches, checked in map order, or null if none
     * matches.
     */
    fun findSameFilter(filter: SearchFilter): SearchFilter? {
        filterMap.values.forEach { found ->
            if (found.sameWith(filter)) {
                return found
            }
        }
        return null
    }

    /**
     * Returns a new list each time, so sorting it does not reorder the stored map.
     */
    fun getFilters(): List<SearchFilter> {
        val list: MutableList<SearchFilter> = filterMap.values.toMutableList()
        if (list.size > 1) {
            list.sortWith(UpdateTimeComparator())
        }
        return list
    }

    fun removeFilter(uuid: String) {
        filterMap.remove(uuid)
        globFilterStr = JsonUtils.toJson(filterMap)
    }

    companion object {
        @JvmField
        var maxFilterCount = 20
    }

}
