package com.im

import com.base.mannotation.Module
import com.im.chat.UserInfoCacheManager
import com.im.chat.group.TeamGroupDataManager
import com.im.common.media.HeadImageLoader
import com.im.setting.reminder.ReminderManager2

/**
 * The per-account modules that ModuleManager creates at login and tears down at logout: each class
 * marked with @Module, with the order its annotation gives.
 */
object ModuleRegistry {

    class ModuleEntry(val clz: Class<Any>) {
        val moduleDef: Int = clz.getAnnotation(Module::class.java)!!.moduleDef
    }

    @Suppress("UNCHECKED_CAST")
    val modules: List<ModuleEntry> = listOf(
        TeamGroupDataManager::class.java,
        ReminderManager2::class.java,
        HeadImageLoader::class.java,
        UserInfoCacheManager::class.java,
    ).map { ModuleEntry(it as Class<Any>) }
}
