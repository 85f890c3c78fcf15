/*
 * Creates, looks up and tears down one set of module instances per user id, using module classes
 * found by reflection. registerModules must run first: for each registry entry it caches a
 * constructor taking a long and the single method annotated with Logout. login builds every
 * registered module for a uid in ascending moduleDef order into a per-uid map. getModule reads
 * from that map, and logout calls each module's logout method in descending order. specialLogin
 * and specialLogout act on one module chosen by its moduleDef number.
 */
package com.im

import android.os.SystemClock
import android.util.Log
import com.base.mannotation.Logout
import com.zenlenix.utils.LogUtils
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

class ModuleManager private constructor() {
    companion object {
        /**
         * Created on first access under a lock, so every caller shares one manager with the same
         * uidModules and moduleDefs maps.
         */
        val lazyInstance: ModuleManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ModuleManager() }
    }

    /**
     * Maps each uid to a map from a class's canonical name to that uid's module instance; a uid is
     * present only between a login or specialLogin and the following logout or specialLogout.
     */
    private val uidModules = ConcurrentHashMap<Long, ConcurrentHashMap<String, Any>>()

    /**
     * Maps canonical class name to its reflection data. It is written only by registerModules, and
     * the login and logout methods read it with !!, so they throw for any registry entry that was
     * not registered.
     */
    private val moduleDefs: HashMap<String, DefData> = HashMap()

    private val tag = ModuleManager::class.java.simpleName

    /**
     * Holds the reflected (long) constructor, the Logout-annotated method invoked with no
     * arguments, and moduleDef, which sets creation and teardown order.
     */
    data class DefData(
        val clzName: String,
        val constructor: Constructor<Any>,
        val logoutM: Method,
        val moduleDef: Int,
    )

    /**
     * Scans linearly and returns the first match; if two classes share a moduleDef, which one wins
     * depends on HashMap iteration order.
     */
    private fun findByModuleDef(moduleDef: Int): DefData? {
        moduleDefs.values.forEach {
            if (it.moduleDef == moduleDef) {
                return it
            }
        }
        return null
    }

    private fun buildStackTraceString(): String {
        val stack = Thread.currentThread().stackTrace
        val sb = StringBuilder()
        for (e in stack) {
            sb.append(e.toString()).append("\n")
        }
        return sb.toString()
    }

    /**
     * Resolves a class's constructor taking a long and its single Logout method, throwing
     * RuntimeException if there are none or if one scan finds several Logout methods.
     */
    private fun findConstructorAndLogout(clz: Class<Any>): Pair<Constructor<Any>, Method> {
        var constructor: Constructor<Any>? = null
        var logoutM: Method? = null

        try {
            // getConstructor sees only public constructors, so the failure is swallowed and the
            // declared-constructor lookup below covers other visibilities.
            constructor = clz.getConstructor(Long::class.javaPrimitiveType,)
        } catch (e: Exception) {
            // no public constructor(long); the declared one is tried below
        }
        if (constructor == null) {
            // If no (long) constructor exists at all, this throws NoSuchMethodException, which
            // propagates out of registerModules.
            constructor = clz.getDeclaredConstructor(Long::class.javaPrimitiveType,)
        }
        if (constructor == null) {
            Log.e(tag, "validClz no constructor(long) in clz: ${clz.canonicalName}")
            throw RuntimeException("validClz no constructor(long) in clz: ${clz.canonicalName}")

        }
        // Lets newInstance call a private or package-private constructor.
        constructor.isAccessible = true
        // methods covers public members, including inherited ones.
        clz.methods.forEach {
            it.annotations.forEach { annotation ->
                when (annotation) {
                    is Logout -> {
                        if (logoutM != null) {
                            Log.e(tag, "validClz 1 error more than one logout method in class: ${clz.canonicalName}")
                            throw RuntimeException("validClz 1 error more than one logout method in class: ${clz.canonicalName}")
                        }
                        logoutM = it
                    }

                    else -> {

                    }
                }
            }
        }
        // Searched only when no public Logout method exists. declaredMethods adds non-public
        // methods of this class alone, so a public annotated method is never counted twice.
        if (logoutM == null) {
            clz.declaredMethods.forEach {
                it.annotations.forEach { annotation ->
                    when (annotation) {
                        is Logout -> {

                            if (logoutM != null) {
                                Log.e(tag, "validClz 2 error more than one logout method in class: ${clz.canonicalName}")
                                throw RuntimeException("validClz 2 error more than one logout method in class: ${clz.canonicalName}")
                            }
                            logoutM = it
                        }

                        else -> {

                        }
                    }
                }
            }
        }
        // Made accessible so a private logout method can still be invoked.
        logoutM?.let {
            it.isAccessible = true
            return Pair(constructor, it)
        }

        Log.e(tag, "validClz has no logout method in class: ${clz.canonicalName}")
        throw RuntimeException("validClz has no logout method in class: ${clz.canonicalName}")
    }

    /**
     * Returns null when the uid has no map (never logged in, or already logged out) or when that
     * class's module was never created for it.
     */
    fun <T> getModule(uid: Long, clz: Class<T>): T? {
        val uidModuleMap = uidModules[uid]
        if (uidModuleMap != null) {
            return uidModuleMap[clz.canonicalName] as? T
        }
        fun logAlreadyLogout() {
            val moduleDef = moduleDefs[clz.canonicalName]?.moduleDef ?: -1
            LogUtils.error(tag, "$uid already logout, moduleDef: ${moduleDef}, stack:\n${buildStackTraceString()}")
        }
        return null
    }

    /**
     * Throws on the first class that fails validation, leaving earlier classes registered.
     */
    fun registerModules() {

        ModuleRegistry.modules.forEach {
            val pair = findConstructorAndLogout(it.clz)
            if (pair == null) {
                throw RuntimeException("init exception")
            } else {
                moduleDefs[it.clz.canonicalName] = DefData(it.clz.canonicalName, pair.first, pair.second, it.moduleDef)
            }
        }
    }

    fun login(uid: Long) {
        // Double-checked creation: the lock makes two concurrent logins for a new uid share one
        // map instead of overwriting each other's.
        val uidModuleMap = uidModules[uid] ?: synchronized(uidModules) {
            uidModules[uid] ?: ConcurrentHashMap<String, Any>().also {
                uidModules[uid] = it
            }
        }
        val tempModuleDefMap = HashMap<Int, String>()
        moduleDefs.keys.forEach {
            val data = moduleDefs[it]!!
            tempModuleDefMap[data.moduleDef] = data.clzName
        }

        val modules = ModuleRegistry.modules
        // Builds modules in ascending moduleDef order, e.g. 1, 2, 3; the sort is stable, so
        // entries with equal moduleDef keep registry order.
        modules.sortedWith(AscendingModuleDefComparator()).forEach {
            val data = moduleDefs[it.clz.canonicalName]!!
            // Instances that already exist are kept, so calling login again only fills in modules
            // that are missing.
            if (uidModuleMap[data.clzName] == null) {
                try {
                    val start = SystemClock.uptimeMillis()
                    // A constructor that throws is wrapped by reflection, caught below and logged;
                    // that module stays absent and getModule returns null for it.
                    val newInstance = data.constructor.newInstance(uid)
                    val end = SystemClock.uptimeMillis()
                    val deltaTime = end - start
                    // Only logs slow constructors; the instance is still stored.
                    if (deltaTime > 200) {
                        LogUtils.error(tag, "module: ${data.moduleDef}, clz name: ${data.clzName} login spend too much time: $deltaTime millis")
                    }
                    uidModuleMap[data.clzName] = newInstance
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(tag, "login uid: ${uid}, moduleDef: ${data.moduleDef}, clzName: ${data.clzName}, exception", e)
                }
            }
        }
    }

    /**
     * Orders registry entries by moduleDef, smallest first, for login.
     */
    inner class AscendingModuleDefComparator: Comparator<ModuleRegistry.ModuleEntry> {
        override fun compare(o1: ModuleRegistry.ModuleEntry, o2: ModuleRegistry.ModuleEntry): Int {
            return compareValues(o1.moduleDef, o2.moduleDef)
        }

    }

    /**
     * Swaps the arguments to give largest-first order, so teardown reverses creation order.
     */
    inner class DescendingModuleDefComparator: Comparator<ModuleRegistry.ModuleEntry> {
        override fun compare(o1: ModuleRegistry.ModuleEntry, o2: ModuleRegistry.ModuleEntry): Int {
            return compareValues(o2.moduleDef, o1.moduleDef)
        }

    }

    /**
     * Removing the uid first means getModule returns null for it while the logout methods run.
     */
    fun logout(uid: Long) {
        val uidModuleMap = uidModules.remove(uid)
        if (uidModuleMap != null) {
            // For moduleDefs 1, 2, 3 created in that order, the logout methods run 3, 2, 1.
            val modules = ModuleRegistry.modules.sortedWith(DescendingModuleDefComparator())
            modules.forEach {
                val data = moduleDefs[it.clz.canonicalName]!!
                val logoutM = data.logoutM
                val target = uidModuleMap[it.clz.canonicalName]
                if (target != null) {
                    try {
                        // An exception from one module is logged and the remaining modules still
                        // get their logout call.
                        logoutM.invoke(target)
                    } catch (e: Exception) {
                        LogUtils.errorWithThrowable(tag, "logout uid: ${uid}, moduleDef: ${data.moduleDef}, clzName: ${data.clzName}, exception", e)
                    }
                }
            }
        }
    }

    /**
     * Creates the uid's map if needed with the same locking as login. Unlike login, it builds only
     * the module whose moduleDef matches, and an unknown moduleDef does nothing.
     */
    fun specialLogin(uid: Long, moduleDef: Int) {
        val uidModuleMap = uidModules[uid] ?: synchronized(uidModules) {
            val instance = uidModules[uid]
            if (instance == null) {
                val temp = ConcurrentHashMap<String, Any>().also {
                    uidModules[uid] = it
                }
                temp
            } else {
                instance
            }
        }
        // Construction time is not measured on this path.
        val data = findByModuleDef(moduleDef)
        data?.let {
            if (uidModuleMap[data.clzName] == null) {
                try {
                    val newInstance = data.constructor.newInstance(uid)
                    uidModuleMap[data.clzName] = newInstance
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(tag, "specialLogin uid: ${uid}, moduleDef: ${data.moduleDef}, clzName: ${data.clzName}, exception", e)
                }
            }
        }
    }

    /**
     * Removes the uid's whole map, then invokes the logout method only of the module matching
     * moduleDef. The uid's other modules are dropped from the map without their logout methods
     * being called.
     */
    fun <T> specialLogout(uid: Long, moduleDef: Int) {
        // Even if moduleDef matches nothing, the uid's map has already been removed at this point.
        val uidModuleMap = uidModules.remove(uid)
        if (uidModuleMap != null) {
            val data = findByModuleDef(moduleDef)
            if (data != null) {
                val target = uidModuleMap[data.clzName]
                if (target != null) {
                    try {
                        val logoutM = moduleDefs[data.clzName]?.logoutM
                        logoutM!!.invoke(target)
                    } catch (e: Exception) {
                        LogUtils.errorWithThrowable(tag, "specialLogout uid: ${uid}, moduleDef: ${data.moduleDef}, clzName: ${data.clzName}, exception", e)
                    }
                }
            }
        }
    }

}
