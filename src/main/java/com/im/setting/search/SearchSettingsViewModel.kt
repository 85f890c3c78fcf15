/*
 * Collects every searchable setting for one account into a map keyed by unique id, searches it by
 * keyword on a background task, and keeps a stored list of recently chosen settings. init must run
 * first, because it sets uid and fills the map that searching and the recent-search methods read.
 * Results, the recent list and a loading flag are published with postValue, so worker threads can
 * set them. RecentSearchStore keeps recent ids as a JSON string list in the account's setting
 * storage, newest last. SearchResultComparator orders hits by category, then by type, then by
 * index.
 */
package com.im.setting.search

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.google.gson.reflect.TypeToken
import com.im.common.ktx.runTask
import com.im.search.Searchable
import com.im.setting.manager.ImSharedPreferenceExt
import com.im.setting.manager.SettingManager

class SearchSettingsViewModel : ViewModel() {
    var uid: Long = 0
        private set

    private var lastKeyword: String? = null
    private val settingsById: MutableMap<String, SearchableSetting> = mutableMapOf()

    private val active: Boolean = true

    val searchResults = MutableLiveData<List<SearchableSetting>>()
    val recentSearches: MutableLiveData<List<SearchableSetting>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    
    // 注册设置项（递归处理，包括 Setting.Group 的 sub setting）
    private fun registerSettings(list: List<Setting>) {
        if (list.isEmpty()) {
            return
        }
        // A group's sub settings are registered before the group itself, at any depth. Entries are
        // keyed by uniqueId, so a repeated id overwrites the earlier entry.
        list.forEach { s: Setting ->
            if(s is Setting.Group) {
                registerSettings(s.subSettings)
            }
            settingsById[s.uniqueId] = s
        }
    }

    /**
     * Joins the name and hint, so a name "Sound" with hint "On" gives "Sound(On)". An empty hint
     * gives just the name.
     */
    private fun debugInfo(setting: Setting, context: Context, uid: Long): String {
        val name = setting.getName(context, uid)
        val hint = setting.getHint(context, uid)

        return if (TextUtils.isEmpty(hint)) {
            name
        } else {
            "$name($hint)"
        }
    }

    fun init(uid: Long, ctx: Context) {
        loading.postValue(true)
        this.uid = uid

        val start = System.currentTimeMillis()
        val categories = SettingCategory.CategoryRegistry.initAll(ctx)
        LogUtils.verbose("BF109_SearchableSettings", "load categories(${System.currentTimeMillis() - start} ms)")
        // Emptied before the task refills it, so settings from an earlier init do not remain.
        settingsById.clear()

        LogUtils.verbose("BF109_SearchableSettings", "init searchable settings")

        runTask {
            categories.forEach { c:SettingCategory ->
                settingsById[c.uniqueId] = c
                if(c.hasSettings) {
                    registerSettings(c.createSearchableSettingsForAccount(uid))
                }
            }

            // load recent search settings
            val loadRecent = RecentSearchStore.getRecentSettings(uid, settingsById)
            recentSearches.postValue(loadRecent)
            LogUtils.verbose(
                "BF109_SearchableSettings", "load ${categories.size} categories, ${settingsById.size} settings, " +
                        "${loadRecent.size} recent search settings")
            loading.postValue(false)
        }
    }

    fun recordRecentSearch(setting: SearchableSetting) {
        // Removing and then adding the id moves it to the end, which marks it as newest without
        // adding a duplicate.
        RecentSearchStore.updateRecentSearches(uid) { list ->
            list.remove(setting.uniqueId)
            list.add(setting.uniqueId)
        }

        recentSearches.postValue(RecentSearchStore.getRecentSettings(uid, settingsById))
    }

    fun clearRecentSearch(setting: SearchableSetting? = null) {
        // With no argument, the whole history is cleared. Otherwise only that setting's id is
        // removed.
        RecentSearchStore.updateRecentSearches(uid) { list ->
            if(setting == null) {
                list.clear()
            } else {
                list.remove(setting.uniqueId)
            }
        }

        recentSearches.postValue(RecentSearchStore.getRecentSettings(uid, settingsById))
    }

    fun doSearch(keyword: String?) {
        if (null == keyword) {
            return
        }

        if(TextUtils.isEmpty(keyword)) {
            return
        }

        // For a repeated keyword, the current results are posted again so observers are notified,
        // and no new search runs.
        if(TextUtils.equals(keyword, lastKeyword)){
            searchResults.postValue(searchResults.value)
            return
        }

        // Recorded before the task finishes, so a repeat call made during a search returns at
        // once.
        lastKeyword = keyword
        LogUtils.verbose("BF109_SearchableSettings", "do search: $keyword")
        loading.postValue(true)
        runTask {
            val result = Searchable.search(uid, settingsById.values, keyword, false)
                    .sortedWith(SearchResultComparator())
            searchResults.postValue(result)
            loading.postValue(false)
        }
    }

    private object RecentSearchStore {
        private const val maxRecentSearches = 20

        internal class RecentSearchesTypeToken : TypeToken<List<String>>()

        private fun readRecentSearches(manager: SettingManager): List<String> {
            val jStr: String = with(manager.storage) {
                getString("RECENT_SEARCH_SETTINGS", "")
            }

            /**
             * Stays empty when the stored string does not parse to a list of strings. A parse
             * exception is logged, not thrown.
             */
            var res = emptyList<String>()

            try {
                (GsonUtils.fromJsonType(jStr, RecentSearchesTypeToken().type) as? List<String>)?.let {
                    res = it
                }
            } catch (e: Exception) {
                LogUtils.errorWithThrowable("BF109_JSON", "json to value failed,source json:$jStr", e)
            }

            return res
        }

        fun getRecentSettings(
            uid: Long,
            idSettingMap: Map<String, SearchableSetting>
        ): List<SearchableSetting> {
            val manager = SettingManager.getInstance(uid)
            val list = readRecentSearches(manager)

            if (list.isEmpty()) {
                return emptyList()
            }

            val res = mutableListOf<SearchableSetting>()

            // most recent entries are stored last
            list.reversed().forEach {
                idSettingMap[it]?.let(res::add)
            }

            return res
        }

        fun updateRecentSearches(uid: Long, updateAction: (MutableList<String>) -> Unit) {
            val manager = SettingManager.getInstance(uid)
            val list = readRecentSearches(manager)

            val mutableList = list.toMutableList()
            updateAction(mutableList)
            // Keeps only the newest 20 ids. For example, after adding a 21st id, the oldest id at
            // the front is dropped.
            val newList = mutableList.takeLast(maxRecentSearches)

            // If nothing changed, storage is not written again.
            if (newList == list) {
                return
            }

            SettingManager.getInstance(uid).storage.putString("RECENT_SEARCH_SETTINGS", GsonUtils.toJson(newList))
        }


    }

    /**
     * Categories are ordered by categoryId. Within one category, the category itself comes before
     * its settings, and settings are ordered by index. Null values are placed last.
     */
    private class SearchResultComparator : Comparator<SearchableSetting> {
        /**
         * A category gets -1 and any other type gets 1, so a category sorts ahead of its own
         * settings.
         */
        private fun getTypePriority(setting: SearchableSetting) =
            when (setting) {
                is SettingCategory -> -1
                else -> 1
            }

        /**
         * For a setting, this is the category it belongs to, so the setting is grouped with that
         * category.
         */
        private fun getCategory(setting: SearchableSetting) =
            when (setting) {
                is SettingCategory -> setting
                else -> (setting as Setting).category
            }

        override fun compare(one: SearchableSetting?, other: SearchableSetting?): Int {
            if (null == one && null == other) {
                return 0
            }

            if (null == one) {
                return 1
            }

            if (null == other) {
                return -1
            }

            val oneCategory = getCategory(one)
            val otherCategory = getCategory(other)

            val settingOneKey: Int
            val settingOtherKey: Int


            // When categories differ, only categoryId decides the order, whatever the types are.
            // For example, categoryId 3 against 5 gives -2, so the first one sorts first.
            if(oneCategory != otherCategory) {
                settingOneKey = oneCategory.categoryId
                settingOtherKey = otherCategory.categoryId

            } else if(getTypePriority(one) != getTypePriority(other)) {
                settingOneKey = getTypePriority(one)
                settingOtherKey = getTypePriority(other)
            } else if(one is Setting && other is Setting){
                settingOneKey = one.index
                settingOtherKey = other.index
            } else {
                // Reached only when both values are in the same category and neither is a Setting,
                // so they count as equal.
                return 0
            }

            return settingOneKey - settingOtherKey
        }
    }
}
