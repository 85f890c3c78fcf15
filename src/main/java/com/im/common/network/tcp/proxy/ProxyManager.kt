/*
 * Keeps the app's list of user-defined SOCKS/HTTP proxies, which one is selected, and two
 * persisted switches (proxy on, proxy during calls), and tells registered listeners when the
 * effective proxy changes. initialize() must run first: it moves legacy SharedPreferences data
 * into the greenDAO table, loads all rows into proxyList, resolves the selected id and fires
 * PROXY_INITIALIZED_EVENT. Insert, update and delete change proxyList and the selection at once,
 * then write to the database through runDatabaseWork and report on the main thread. Separately,
 * speed listeners start a 3-second ping loop, and checkProxyValidity tests a proxy with a real
 * HTTP call through it.
 */
package com.im.common.network.tcp.proxy

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zenlenix.BaseApplication
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.database.ProxyAddressBean
import com.zenlenix.greendaogen.ProxyAddressBeanDao
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.SystemInfoUtils
import com.zenlenix.utils.ThreadUtils
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.common.ktx.launchSafely
import com.im.common.util.NetworkHelper
import com.im.user.uinfo.UserAccountManager
import com.util.GsonHelper
import com.google.gson.reflect.TypeToken
import io.netty.handler.proxy.HttpProxyHandler
import io.netty.handler.proxy.ProxyHandler
import io.netty.handler.proxy.Socks5ProxyHandler
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Proxy
import java.security.SecureRandom
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Interceptor
import org.json.JSONObject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object ProxyManager {

    private const val SWITCH_KEY = "PROXY_SWITCH_KEY"    // 代理是否开启key
    private const val CALL_SWITCH_KEY = "PROXY_CALL_SWITCH_KEY"  // 通话时代理是否打开
    private const val SELECT_ID_KEY = "SELECT_PROXY_ID"  // 当前选中代理id
    private const val LOG_TAG = "BF109_Proxy"

    const val MAX_PROXY_COUNT = 5  //代理最多条数

    // 获取选中的代理后，数据库信息获取完成的事件
    const val PROXY_INITIALIZED_EVENT = "EVENT_PROXY_INITIALIZED"

    /**
     * Lazily opened "proxy_info" file that stores the two switches and the selected id; the two
     * switch fields below read it when the object is first touched.
     */
    private val prefs: SharedPreferences by lazy { BaseApplication.getContext().getSharedPreferences("proxy_info", Context.MODE_PRIVATE) }
    private val listeners = LinkedList<ProxyChangeListener>()  // 代理连接变化的回调
    private val speedListeners = LinkedList<ProxyErrorListener>()  // 代理延迟的回调
    /**
     * In-memory copy of the database rows: filled in database order by initialize(), with new
     * proxies added at the head; selection and duplicate checks use only this list.
     */
    private val proxyList = LinkedList<ProxyAddressBean>()

    /**
     * Handle of the ping loop, so that adding the first speed listener starts it and removing the
     * last one cancels it.
     */
    private var speedCheckJob: Job? = null

    // 当前代理是否开启
    private var proxySwitchOn: Boolean = getPrefs().getBoolean(SWITCH_KEY, false)

    // 通话时代理开关
    private var callSwitchOn: Boolean = getPrefs().getBoolean(CALL_SWITCH_KEY, false)
    /**
     * Holds the chosen proxy even while the switch is off; notifyProxyChanged decides what
     * listeners actually see.
     */
    private var selectedProxy: ProxyAddressBean? = null   // 当前选中代理

    // 上一次通知的代理，和本次选中的不一样时才通知
    private var lastNotifiedProxy: ProxyAddressBean? = null

    // 上一次选择的通话代理，和本次选中的不一样时才通知
    private var lastCallProxy: ProxyAddressBean? = null
    /**
     * Set only through setInitialized, once initialize() has loaded the rows;
     * getCacheSelectProxyAsync waits on it.
     */
    private var initialized = false

    /**
     * 插入新代理，重复返回false
     */
    @JvmStatic
    fun insertProxy(
        bean: ProxyAddressBean,
        onFinish: BooleanCallback
    ) {
        // 首先判断是否有相同的代理，有则直接返回
        if (proxyList.indexOfFirst { it.isSameProxy(bean) } > -1) {
            // Rejects the bean before anything changes when any cached proxy already matches it,
            // so the list and the table never gain a duplicate.
            onFinish.onComplete(false)
            return
        }

        // 先加入内存列表
        proxyList.addFirst(bean)

        // 插入数据库
        runDatabaseWork { dao ->
            bean.id = dao.insert(bean)

            // Checked after the database write, so size 1 means the list was empty before this
            // insert and bean now has its database id to save as the selection.
            if (proxyList.size == 1) {
                // 如果是添加后的第一条，主动选中
                selectProxy(bean)
            }

            // The callback always reaches the caller on the main thread, whichever thread
            // runDatabaseWork ran the block on.
            if (ApplicationUtil.isMainThread()) {
                onFinish.onComplete(true)
            } else {
                ApplicationUtil.runOnMain { onFinish.onComplete(true) }
            }

        }
    }

    /**
     * 通过代理请求接口，判断代理是否可用
     */
    @Throws(Exception::class)
    @WorkerThread
    private fun isProxyUsable(hostname: ProxyAddressBean): Boolean {
        // A throwaway client with 10-second timeouts routed through the given proxy; connection or
        // timeout failures throw IOException out of execute(), which checkProxyValidity turns into
        // false.
        val builder = OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .proxy(hostname.toJavaProxy())
                .addInterceptor { chain -> attachProxyAuth(hostname, chain) }
        val client = builder.build()
        val request = buildVersionRequest()

        // Any 2xx reply through the proxy counts as usable; use closes the response either way.
        val result = client.newCall(request).execute().use { it.isSuccessful }
        return result
    }

    private fun buildVersionRequest(): Request {
        //attach post params
        val json = JSONObject().apply {
            // Body is {"cmd":"version.current","data":{"type":"android","serial":<device id>}},
            // posted to the current API host plus "/api".
            put("type", "android")
            put("serial", SystemInfoUtils.getDeviceUniqueId())
        }
        val json1 = JSONObject().apply {
            put("cmd", "version.current")
            put("data", json)
        }
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json1.toString())
        //build request
        return Request.Builder().url(NetworkHelper.getInstance().getApiHost() + "/api").post(body).build()
    }

    private fun attachProxyAuth(bean: ProxyAddressBean, chain: Interceptor.Chain): Response {
        // 提前按照当前代理连接，鉴权
        bean.applyProxyCredentials()
        // Sets this proxy's username and password on ProxyAuthenticator before the request goes
        // out, then passes it on unchanged.
        return chain.proceed(chain.request())
    }

    /**
     * 从SharedPreference中迁移数据到数据库中
     */
    private fun migrateFromPrefs(
        dao: ProxyAddressBeanDao
    ) {
        // One editor collects both key removals and the new selected id, and all of them are
        // committed together at the end.
        val editor = getSharedPrefs().edit()
        if (getSharedPrefs().contains("PROXY_LIST_KEY")) {
            val proxyListSpJsonStr = getSharedPrefs().getString("PROXY_LIST_KEY", "")
            var proxies: MutableList<ProxyAddressBean>? = null

            try {
                // A missing or empty legacy string yields an empty list; a parse exception leaves
                // proxies null, and both cases fall into deleteAll below.
                proxies = (GsonHelper.getInstance().fromJsonType(proxyListSpJsonStr, object : TypeToken<LinkedList<ProxyAddressBean?>?>() {
                }.type)) ?: LinkedList<ProxyAddressBean>()

            } catch (e: Exception) {
                LogUtils.errorWithThrowable(LOG_TAG, "failed to migrate sp proxies", e)
            }

            // Legacy data replaces the table: a non-empty list is inserted in one transaction,
            // otherwise the table is emptied.
            if (!proxies.isNullOrEmpty()) {
                dao.insertInTx(proxies)
            } else {
                dao.deleteAll()
            }

            // 清除proxy sp
            editor.remove("PROXY_LIST_KEY")

            LogUtils.info(LOG_TAG, "migrate ${proxies?.size ?: 0} proxies from sp to database")
        }

        // 迁移当前选中的代理
        if (getSharedPrefs().contains("SELECT_PROXY_KEY")) {
            var proxy: ProxyAddressBean? = null
            try {
                val jsonStr = getSharedPrefs().getString("SELECT_PROXY_KEY", null)
                proxy = GsonHelper.getInstance().fromJson(jsonStr, ProxyAddressBean::class.java)
            } catch (e: Exception) {
            }

            // A selection that fails to parse stays null, so its legacy key is removed without
            // writing any id, and initialize() later falls back to the first proxy.
            if (proxy != null) {
                // 根据代理地址、端口和账号查询代理
                val selectProxy = if (TextUtils.isEmpty(proxy.proxyIp) || proxy.proxyPort <= 0) {
                    null
                } else {
                    dao.queryBuilder()
                            .where(
                                    ProxyAddressBeanDao.Properties.ProxyIp.eq(proxy.proxyIp),
                                    ProxyAddressBeanDao.Properties.ProxyPort.eq(proxy.proxyPort),
                                    ProxyAddressBeanDao.Properties.Username.eq(proxy.username),
                                    ProxyAddressBeanDao.Properties.Password.eq(proxy.password)
                            ).unique()
                }


                // Match on ip, port, username and password; with no match use the first row, and
                // with an empty table save -1.
                val newProxy = selectProxy ?: dao.queryBuilder().list()?.firstOrNull()
                val selectProxyId = newProxy?.id ?: -1L

                // 保存当前选中的id
                editor.putLong(SELECT_ID_KEY, selectProxyId)

                LogUtils.info(LOG_TAG, "migrate selected proxy key to id $selectProxyId")
            }

            // 清除selected proxy sp
            editor.remove("SELECT_PROXY_KEY")

        }

        // apply() updates the in-memory preferences at once, so readSelectedId sees the migrated
        // id later in the same initialize() block.
        editor.apply()
    }

    /**
     * 通知代理变化
     */
    private fun notifyProxyChanged() {

        // Listeners see the selection only while the main switch is on; otherwise the effective
        // proxy is null.
        val notifyProxy = if (proxySwitchOn) {
            selectedProxy
        } else {
            null
        }

        // The call proxy needs both switches: main on and call off gives null here even if a proxy
        // is selected.
        val notifyCallProxy = if (isCallProxyActive()) {
            selectedProxy
        } else {
            null
        }

        synchronized(listeners) {
            // Fires only on a change. Example: last notified A, switch turned off, so notifyProxy
            // is null and every listener gets onProxySet(null); switching off again notifies
            // nothing.
            if (!notifyProxy.isSameProxy(lastNotifiedProxy)) {
                listeners.forEach { it.onProxySet(notifyProxy) }
                LogUtils.debug(LOG_TAG, "onProxyChange $notifyProxy")
            }

            if (!notifyCallProxy.isSameProxy(lastCallProxy)) {
                // Listeners' onProxyCleared receives the call proxy (possibly null) under the same
                // change-only rule, tracked separately through lastCallProxy.
                listeners.forEach { it.onProxyCleared(notifyCallProxy) }
                LogUtils.debug(LOG_TAG, "onProxyCallChange $notifyCallProxy")
            }
        }

        // Both last values are saved after every call, so the next comparison is always against
        // what was most recently computed.
        lastNotifiedProxy = notifyProxy
        lastCallProxy = notifyCallProxy
    }

    /**
     * Every preference write goes through here and is committed with apply().
     */
    private fun editPrefs(block: SharedPreferences.Editor.() -> Unit) {
        with(getSharedPrefs().edit()) {
            block()
            apply()
        }
    }

    private fun setInitialized(initialized: Boolean) {
        val was = this.initialized
        this.initialized = initialized

        // The event is sent only on the false-to-true change, so waiting observers fire once even
        // if initialization repeats.
        if (was != initialized && initialized) {
            LogUtils.info(LOG_TAG, "proxy initialized, selected proxy id: ${selectedProxy?.id}, queried: ${proxyList.size}")

            // 发送代理数据读取完成事件
            EventActionManager.sendEvent(EventActionManager.Event(0L, PROXY_INITIALIZED_EVENT))
        }
    }

    private fun saveSelectedId(selectedId: Long) {
        editPrefs {
            putLong(SELECT_ID_KEY, selectedId)
        }
    }

    /***
     * 定时ping网络监测延迟
     */
    private fun startSpeedCheck() {
        // The loop is launched on the main dispatcher; the blocking ping runs on a ThreadUtils
        // task while the coroutine waits.
        speedCheckJob = GlobalScope.launch(
                Dispatchers.Main + CoroutineExceptionHandler { _, e ->
                    LogUtils.error("COROUTINE_HELPER_TAG", "safeLaunch coroutineExceptionHandler $e")
                    LogUtils.errorWithThrowable("ProxySpeedCheck", "failed at speed check", e)
                }
        ) {
            try {
                LogUtils.debug("COROUTINE_HELPER_TAG", "safeLaunch start")
                LogUtils.verbose("ProxySpeedCheck", "proxy = ${selectedProxy}, start")

                while (true) {
                    // 代理不为空的时候再去请求
                    if (isProxySwitchOn() && selectedProxy != null) {
                        // The loop pings only while the switch is on and a proxy is selected;
                        // otherwise it just waits 3 seconds and checks again.
                        val str = suspendCancellableCoroutine<String?> { cb ->
                            LogUtils.debug("COROUTINE_HELPER_TAG", "suspendCancellableCoroutine")
                            val task = object : ThreadUtils.Task() {
                                override fun run() {
                                    try {
                                        LogUtils.debug("COROUTINE_HELPER_TAG", "suspendCancellableCoroutine start")
                                        var resultX: String? = null
                                        try {
                                            val ec = Runtime.getRuntime()
                                            // 以参数数组执行，避免地址中的空格被拆成额外的命令参数
                                            val process = ec.exec(arrayOf("ping", "-c", "1", "${selectedProxy?.proxyIp}"))
                                            // Passes the address as its own array element to a
                                            // single ping with -c 1, then waits for the process to
                                            // exit before reading its output.
                                            val status = process.waitFor()
                                            LogUtils.verbose("ProxySpeedCheck", "status = $status")
                                            val output = StringBuilder()

                                            BufferedReader(InputStreamReader(process.inputStream)).use {
                                                do {
                                                    val line = it.readLine()
                                                    if (line != null) {
                                                        output.append(line)
                                                    }
                                                } while (line != null)
                                            }

                                            LogUtils.verbose("ProxySpeedCheck", "speedCheck str = $output")

                                            // Captures the shortest text between "time=" and " ms"
                                            // that contains no further "time="; for example
                                            // "icmp_seq=1 ttl=55 time=23.4 ms" gives "23.4".
                                            val pattern: Pattern = Pattern.compile("time=(((?!time=).)+?) ms")
                                            val matcher: Matcher = pattern.matcher(output)

                                            if (matcher.find()) {
                                                resultX = matcher.group(1)
                                            }

                                        } catch (e: Exception) {
                                            LogUtils.errorWithThrowable("ProxySpeedCheck", "failed", e)
                                        }

                                        // Resumes with null when the ping fails or its output has
                                        // no time, so listeners get null instead of a number.
                                        cb.resume(resultX)
                                    } catch (e: Exception) {
                                        cb.resumeWithException(e)
                                    }
                                    LogUtils.debug("COROUTINE_HELPER_TAG", "suspendCancellableCoroutine resume")
                                }
                            }
                            task.setCostLimit(-1L)
                            task.start()

                        }

                        // Every speed listener gets the same string on the main dispatcher, with
                        // the list locked so add and remove cannot interleave.
                        synchronized(speedListeners) {
                            speedListeners.forEach { it.onProxyError(str) }
                        }
                    }
                    // Runs about every 3 seconds plus ping time; cancellation from
                    // removeSpeedListener ends the loop here and is caught below.
                    delay(3000)
                }
            } catch (e: CancellationException) {
                LogUtils.error("COROUTINE_HELPER_TAG", "safeLaunch is cancel")
            } finally {
                LogUtils.debug("COROUTINE_HELPER_TAG", "safeLaunch end")
            }
        }
    }


    /**
     * ProxyAddressBean转java代理
     */
    @JvmStatic
    fun ProxyAddressBean.toJavaProxy(): Proxy {
        // Type 0 maps to SOCKS, and every other value maps to HTTP; this string-and-port
        // constructor tries to resolve the host and rejects ports outside 0..65535.
        val socketAddress = InetSocketAddress(proxyIp, proxyPort)
        return when (type) {
            0 -> Proxy(Proxy.Type.SOCKS, socketAddress)
            else -> Proxy(Proxy.Type.HTTP, socketAddress)
        }
    }

    /**
     * 将代理实体转换为Netty代理处理器
     */
    @JvmStatic
    fun ProxyAddressBean.toNettyHandler(): ProxyHandler {
        val socketAddress = InetSocketAddress(proxyIp, proxyPort)
        // Missing credentials become empty strings, because both Netty handlers here take non-null
        // username and password.
        val username = this.username ?: ""
        val password = this.password ?: ""
        return if (type == 0) Socks5ProxyHandler(socketAddress, username, password)
        else HttpProxyHandler(socketAddress, username, password)
    }

    /**
     * 更新代理，失败返回false
     */
    @JvmStatic
    fun updateProxy(
        oldBean: ProxyAddressBean,
        newBean: ProxyAddressBean,
        onFinish: BooleanCallback
    ) {

        // 如果已经存在新版本的代理，直接返回，不更新
        // 首先判断是否有相同的代理，有则直接返回
        if (proxyList.indexOfFirst { it.isSameProxy(newBean) } > -1) {
            // Rejected when newBean already matches any cached proxy, including the old one
            // itself.
            onFinish.onComplete(false)
            return
        }

        // 如果新代理和旧的代理没有区别，说明没有数据变化，不需要更新
        if (oldBean.isSameProxy(newBean)) {
            // An edit that leaves the proxy equal to the old one is also reported as false.
            onFinish.onComplete(false)
            return
        }

        // 如果列表缓存中没有该旧版本的代理，则直接返回
        val index = proxyList.indexOfFirst { it.isSameProxy(oldBean) }

        // The old bean must still be in the cache; a stale or already deleted entry aborts before
        // anything changes.
        if (index == -1) {
            onFinish.onComplete(false)
            return
        }

        // 把新的代理替换旧的代理
        proxyList[index] = newBean

        // 如果是当前选中的旧代理，顺便替换新的
        if (ProxyManager.selectedProxy.isSameProxy(oldBean)) {
            // Replacing the selected entry also moves the selection, saves newBean's id and
            // notifies listeners before the database write.
            selectProxy(newBean)
        }

        // insertOrReplace writes newBean by its key; callers get true on the main thread only
        // after this write.
        runDatabaseWork { dao ->
            dao.insertOrReplace(newBean)

            if (ApplicationUtil.isMainThread()) {
                onFinish.onComplete(true)
            } else {
                ApplicationUtil.runOnMain { onFinish.onComplete(true) }
            }
        }
    }


    /**
     * 获取缓存中选中的代理id，然后找到数据库中对应的数据
     */
    @JvmStatic
    fun getCacheSelectProxyAsync(
        callback: ProxyCallback
    ) {

        // Captured on the caller's thread so the deferred handler can be built with the same
        // main-thread flag.
        val isMainThread = ApplicationUtil.isMainThread()

        if (ProxyManager.initialized) {
            // Already loaded: answers at once on the caller's thread with a clone, not the
            // instance the manager keeps.
            callback.onResult(ProxyManager.selectedProxy?.clone())
        } else {
            // 代理数据还没读取完，等待读取完成后再回调
            val observer = EventActionManager.Observer(0L)
            // Not loaded yet: a one-time observer waits for the initialized event and then reads
            // the selection as it stands at that moment.
            observer.addHandler(PROXY_INITIALIZED_EVENT, object : EventHandler(isMainThread) {
                override fun handle(event: EventActionManager.Event?) {
                    if (event?.type == PROXY_INITIALIZED_EVENT) {
                        val proxy = getSelectedProxy()
                        val proxyClone = proxy?.clone()
                        callback.onResult(proxyClone)
                    }
                    // Unregisters after the first event it handles, whatever its type, so the
                    // callback fires at most once.
                    observer.unregister()
                }
            })

            observer.register()
        }
    }

    /**
     * 设置当前代理账号信息
     */
    @JvmStatic
    fun ProxyAddressBean.applyProxyCredentials() {
        // Passes this bean's username and password to ProxyAuthenticator.
        ProxyAuthenticator.setCredentials(username, password)
    }

    /**
     * 删除代理配置
     *
     * @param proxy 代理配置
     */
    @JvmStatic
    fun deleteProxy(
        proxy: ProxyAddressBean,
        onFinish: ProxyCallback? = null
    ) {

        // Removes the bean from the cache first; the database delete below runs only if it was
        // actually found there.
        val removeSuccess = proxyList.remove(proxy)
        val selectProxyId = ProxyManager.readSelectedId()

        // When the deleted proxy was selected, by saved id or by content, the selection moves to
        // the first remaining proxy, or to null with id -1 if none are left.
        if (proxy.id == selectProxyId || proxy.isSameProxy(ProxyManager.selectedProxy)) {
            selectFirstCachedProxy()
        }

        // On success the callback gets the selection as it is after the delete, on the main
        // thread.
        if (removeSuccess) {
            runDatabaseWork { dao ->
                // Delete Object from the database
                dao.delete(proxy)

                if (ApplicationUtil.isMainThread()) {
                    onFinish?.onResult(getSelectedProxy())
                } else {
                    ApplicationUtil.runOnMain { onFinish?.onResult(getSelectedProxy()) }
                }

            }
        } else {
            // Nothing was removed: reports the current selection immediately on the caller's
            // thread, and the database is not touched.
            onFinish?.onResult(selectedProxy)
        }
    }

    private fun runDatabaseWork(run: (dao: ProxyAddressBeanDao) -> Unit) {
        // With no global session or dao the block is skipped and only logged, so callbacks passed
        // into it are never called.
        val proxyBeanDao = DatabaseHelper.getGlobalSession()?.proxyAddressBeanDao
        if (proxyBeanDao != null) {
            launchSafely { run.invoke(proxyBeanDao) }
        } else {
            LogUtils.error(LOG_TAG, "failed to do database work, dao is null")
        }
    }

    /**
     * 空实现，不清除代理相关信息
     */
    @JvmStatic
    fun resetCache() {
    }

    /**
     * 空实现，不重置代理选中情况
     */
    @JvmStatic
    fun resetSelection() {
    }

    @JvmName("readPrefs")
    private fun getPrefs(): SharedPreferences {
        return getSharedPrefs()
    }

    private fun readSelectedId(): Long {
        // With no saved id this returns the first cached proxy's id, or -1 when the list is empty,
        // which is why initialize() saves an id only when the result is negative.
        val selectedId = getSharedPrefs().getLong(SELECT_ID_KEY, proxyList.firstOrNull()?.id ?: -1)
        return selectedId
    }

    private fun getSharedPrefs(): SharedPreferences {
        return prefs
    }

    @JvmStatic
    fun initialize() {
        // 把代理信息从sp中迁移到数据库，之后从数据库中读取代理数据
        runDatabaseWork { dao ->

            // 迁移sp中的数据到数据库
            migrateFromPrefs(dao)

            // 读取数据库中所有的代理信息
            proxyList.clear()
            // Replaces the cache with the table contents after migration, so rows moved from
            // preferences are included.
            dao.queryBuilder()?.list()?.let { proxyList.addAll(it) }

            // Example: the saved id is -1 from an earlier delete-all and the table now has proxies
            // 7 and 9, so 7 is saved and then selected below.
            val selectedId = readSelectedId()

            // 没有记录过选取的代理，则选取第一个代理
            if (selectedId < 0L) {
                // When the list is empty this writes -1 again and selectedProxy ends up null.
                val firstProxy = proxyList.firstOrNull()
                saveSelectedId(firstProxy?.id ?: -1L)
            }

            // 从数据库中获取已缓存的选取代理
            selectedProxy = proxyList.firstOrNull { it.id == readSelectedId() }

            // Marks loading as done without calling notifyProxyChanged, so listeners are not told
            // about the restored selection here.
            setInitialized(true)
        }
    }

    /**
     * 添加代理监听
     */
    fun addListener(listener: ProxyChangeListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /**
     * 添加代理延迟监听
     */
    fun addSpeedListener(listener: ProxyErrorListener) {
        synchronized(speedListeners) {
            // Starts the ping loop under the listener lock only if no job exists or the previous
            // one has finished or been cancelled.
            if (speedCheckJob?.isActive != true) {
                startSpeedCheck()
            }
            speedListeners.add(listener)
        }
    }

    /**
     * 检查当前是否有登录账号
     */
    fun checkProxySwitch() {
        try {
            // Having no logged-in account turns the main switch off, which saves it and notifies
            // listeners; a failing account lookup is only logged.
            if (UserAccountManager.getInstance().accountCount == 0) {
                // 当前没有登录账号，重置代理开关
                setProxySwitch(false)
            }
        } catch (e: java.lang.Exception) {
            LogUtils.errorWithThrowable("BF109", "failed to check proxy state", e)
        }
    }

    /**
     * 将选中的代理重置为第一条
     */
    fun selectFirstCachedProxy() {
        // Needs the first cached proxy to have a database id, because the !! below throws
        // otherwise.
        if (proxyList.size > 0) {
            selectedProxy = proxyList.first
            val id = selectedProxy!!.id
            editPrefs {
                putLong(
                    SELECT_ID_KEY,
                    id!!
                )
            }
            notifyProxyChanged()
        } else {
            selectProxy(null)
        }
    }

    /**
     * 设置会话代理相关
     */
    fun setCallSwitch(on: Boolean) {
        // The call switch is saved and notified, but listeners only see an effect while the main
        // switch is also on.
        callSwitchOn = on
        editPrefs {
            putBoolean(CALL_SWITCH_KEY, on)
        }
        notifyProxyChanged()
    }

    /**
     * 设置代理开关
     */
    fun setProxySwitch(on: Boolean) {
        proxySwitchOn = on
        editPrefs { putBoolean(SWITCH_KEY, on) }
        notifyProxyChanged()
    }

    /**
     * 选取代理
     */
    fun selectProxy(proxy: ProxyAddressBean?) {
        // Any bean or null is accepted; null or a bean without an id saves -1, which makes the
        // next initialize() choose the first proxy.
        selectedProxy = proxy
        editPrefs { putLong(SELECT_ID_KEY, proxy?.id ?: -1) }
        notifyProxyChanged()
    }

    fun removeListener(listener: ProxyChangeListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    fun removeSpeedListener(listener: ProxyErrorListener) {
        synchronized(speedListeners) {
            speedListeners.remove(listener)
            // The loop is cancelled only when the last speed listener is removed; a later
            // addSpeedListener starts a new one.
            if (speedListeners.isEmpty()) {
                speedCheckJob?.cancel()
            }
        }
    }

    /**
     * Returns the list the manager itself changes, not a copy, so callers see later inserts and
     * deletes and any change they make alters the cache.
     */
    fun getProxyList(): LinkedList<ProxyAddressBean> = proxyList

    fun getSelectedProxy(): ProxyAddressBean? = selectedProxy

    fun isInitialized(): Boolean = initialized

    /**
     * 通话时代理是否打开
     */
    fun isCallProxyActive(): Boolean {
        // Both switches must be on for calls to use the proxy.
        return callSwitchOn && proxySwitchOn
    }

    fun isProxySwitchOn(): Boolean {
        return proxySwitchOn
    }

    /**
     * 代理是否可用
     */
    fun checkProxyValidity(proxy: ProxyAddressBean, callback: (proxy: ProxyAddressBean, isValid: Boolean) -> Unit) {
        // Unexpected failures reach the handler, which also reports false; failures inside
        // isProxyUsable are caught below and reported as false too.
        GlobalScope.launch(
                Dispatchers.Main + CoroutineExceptionHandler { _, e ->
                    LogUtils.error("COROUTINE_HELPER_TAG", "safeLaunch coroutineExceptionHandler $e")
                    LogUtils.errorWithThrowable(
                            LOG_TAG, "checkProxyValidity fail $proxy", e
                    )
                    callback.invoke(proxy, false)
                }
        ) {
            try {
                LogUtils.debug("COROUTINE_HELPER_TAG", "safeLaunch start")

                val valid = suspendCancellableCoroutine<Boolean> { cancellableContinuation ->
                    LogUtils.debug("COROUTINE_HELPER_TAG", "suspendCancellableCoroutine")
                    val task = object : ThreadUtils.Task() {
                        override fun run() {
                            try {
                                LogUtils.debug("COROUTINE_HELPER_TAG", "suspendCancellableCoroutine start")

                                var valid = false
                                try {
                                    // Runs the blocking HTTP check on the ThreadUtils task, so a
                                    // slow proxy ties up that worker for up to the 10-second
                                    // timeouts, not the main thread.
                                    valid = isProxyUsable(proxy)
                                } catch (e: Exception) {
                                    LogUtils.errorWithThrowable(LOG_TAG, "failed to check is proxy valid", e)
                                }

                                cancellableContinuation.resume(valid)

                            } catch (e: Exception) {
                                cancellableContinuation.resumeWithException(e)
                            }
                            LogUtils.debug("COROUTINE_HELPER_TAG", "suspendCancellableCoroutine resume")
                        }
                    }
                    task.setCostLimit(-1L)
                    task.start()
                }
                LogUtils.debug(LOG_TAG, "checkProxyValidity $proxy, result = $valid")
                // 回到全局主线程回调
                withContext(Dispatchers.Main) {
                    callback.invoke(proxy, valid)
                }
            } catch (e: CancellationException) {
                LogUtils.error("COROUTINE_HELPER_TAG", "safeLaunch is cancel")
            } finally {
                LogUtils.debug("COROUTINE_HELPER_TAG", "safeLaunch end")
            }
        }
    }

    /**
     * Java-friendly callback for insert and update: true only when the in-memory change was made
     * and the database write has finished.
     */
    fun interface BooleanCallback {
        fun onComplete(success: Boolean)
    }

    fun interface ProxyCallback {
        fun onResult(proxy: ProxyAddressBean?)
    }
}
