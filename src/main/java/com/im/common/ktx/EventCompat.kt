package com.im.common.ktx

import androidx.annotation.IntRange
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zenlenix.database.DatabaseHelper
import com.zenlenix.utils.EventBus
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

// region EventBus 兼容扩展函数

private const val DEBUG = false

/**
 * 事件名称集合<br>
 */
val registeredEvents = mutableSetOf<String>()

/**
 * 发送事件<br>
 */
@JvmOverloads
fun postEvent(eventType: String, data: Any? = null) {
    // Sent with Long.MIN_VALUE as the user id.
    dispatchEvent(Long.MIN_VALUE, eventType, data)
}

/**
 * 绑定生命周期<br>
 * 销毁时移除observer<br>
 */
fun EventActionManager.Observer.bindToLifecycle(
    lifecycle: Lifecycle
): EventActionManager.Observer {
    // Registered right away; removal waits for ON_DESTROY.
    EventActionManager.addObserverSticky(this, true)
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                EventActionManager.removeObserver(this@bindToLifecycle)
            }
            // Runs after the observer is removed, so the lifecycle drops its hook only once
            // cleanup is done.
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
    return this
}

/**
 * 清理器持有生命周期, 销毁时自动反注册<br>
 */
fun Unregisterable.unregisterOnDestroy(
    lifecycleOwner: LifecycleOwner
) {
    lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unregister()
            }
            // ON_DESTROY comes once, so unregister() runs once and the hook then removes itself.
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
        }
    })
}

/**
 * 订阅事件<br>
 *
 * @param event 事件
 * @param runOnMainThread 是否在主线程处理
 * @param action 事件处理函数块
 *
 * @return 返回 [EventActionManager.Observer]
 */
inline fun EventActionManager.Observer.subscribeOnMainThread(
    event: String,
    runOnMainThread: Boolean = true,
    crossinline action: EventActionManager.Event?.() -> Unit,
): EventActionManager.Observer = addHandler(
    event,
    object : EventHandler(runOnMainThread) {
        override fun handle(received: EventActionManager.Event?) {
            action(received)
        }
    },
)

/**
 * 同上, 但通过 addStickyHandler 注册
 */
inline fun EventActionManager.Observer.subscribeOnBackground(
    event: String,
    runOnMainThread: Boolean = true,
    crossinline action: EventActionManager.Event?.() -> Unit,
): EventActionManager.Observer = addStickyHandler(
    event,
    object : EventHandler(runOnMainThread) {
        override fun handle(received: EventActionManager.Event?) {
            action(received)
        }
    },
)

/**
 * 构建跟踪信息
 * - 包含用户ID, 调用栈位置和时间
 */
@PublishedApi
internal fun buildTraceTag(uid: Long): String {
    // Index 2 skips getStackTrace and this function, naming the frame that called it. A shorter
    // stack gives the text "null".
    return "[${uid}-${Thread.currentThread().stackTrace.getOrNull(2)}] at ${System.currentTimeMillis()}"
}

/**
 * 获取调用位置
 * - 格式为 (文件名:行号)
 */
@PublishedApi
internal inline fun getCallerLocation(@IntRange(from = -3) offset: Int = 0): String {
    return buildString {
        append('(')
        // The function is inlined, so 3 + offset picks a frame of the inlining caller; offset -3
        // reads index 0. An out-of-range index appends "null".
        append(Thread.currentThread().stackTrace.getOrNull(3 + offset)?.run {
            "${fileName}:${lineNumber}"
        })
        append(')')
    }
}

// region 事件响应相关

/**
 * 监听数据库初始化回调<br>
 * 仅在数据库未初始化时监听, 初始化完毕后不再监听
 *
 * @return 如果数据库已初始化或使用者已登出, 返回null
 *         否则返回``清理器`, 允许手动清理
 */
fun doOnDatabaseInitialized(
    userId: Long,
    fingerprint: String = buildTraceTag(userId),
    run: () -> Unit
): Unregisterable? {
    // 如果已登出直接返回
    if (!CurrentUser.isUserAccessible(userId)) {
        // Null here and below means nothing is left to clean up; callers cannot tell "logged out"
        // from "already ran".
        return null
    }
    // Already initialized: run() happens at once on this thread and no listener is kept.
    return if (DatabaseHelper.isUserReady(userId)) {
        // 如果已初始化直接执行
        run()
        null
    } else {
        // 如果未初始化监听初始化完毕事件, 然后反注册
        observeEvents(
            userId = userId,
            events = listOf("database_init_done"),
            fingerprint = fingerprint,
            onEvent = {
                run()
                true
            }
        )
    }
}

/**
 * 订阅事件
 *
 * @param userId 设置在什么用户上下文中监听
 * @param events 监听的事件(目标)
 * @param fingerprint 监听器标识, 用于调试
 * @param isUntilLogout 监听器在用户登出后不会监听到事件
 * @param checkUserAccessible 回调前是否判断用户可用
 * @param onEvent 事件回调
 * @return 返回清理器, 用于在不需要此订阅时清理. 订阅会在事件发出并被回调监听函数返回`true`后取消
 */
@JvmOverloads
fun observeEvents(
    userId: Long,
    events: Collection<Any>,
    fingerprint: String = buildTraceTag(userId),
    isUntilLogout: Boolean = true,
    checkUserAccessible: Boolean = true,
    onEvent: (event: EventBus.Event) -> Boolean
): Unregisterable = events.toMutableSet().let { list ->
    val isLogout = list.contains("EVENT_USER_LOGOUT")
    if (isUntilLogout) {
        list.add("EVENT_USER_LOGOUT")
    }
    object : EventObserverBase(userId, fingerprint, list) {
        override fun onEvent(event: EventBus.Event?) {
            event ?: return
            // Only events whose delay equals this userId get through; every other event is dropped
            // before any check or callback.
            if (userId != event.delay) {
                return
            }
            // A non-logout event needs the user to still be accessible, when checked. Logout
            // reaches onEvent only if the caller listed it; otherwise, with isUntilLogout, it just
            // unregisters.
            if (event.target != "EVENT_USER_LOGOUT") {
                // 判断用户是否被销毁
                if (checkUserAccessible && !CurrentUser.isUserAccessible(userId)) {
                    return
                }
                // 执行回调
                if (onEvent.invoke(event)) {
                    unregister()
                }
            } else if (isLogout) {
                // 注册时监听了登出事件, 执行回调
                if (onEvent.invoke(event)) {
                    unregister()
                }
            } else if (isUntilLogout) {
                // 注册时没有监听登出事件, 但设置了监听直到登出, 此时响应登出事件, 反注册
                unregister()
            }
        }
    }
}

/**
 * 订阅事件
 *
 * @param events 监听的事件(目标)
 * @param fingerprint 监听器标识, 用于调试
 * @param onEvent 事件回调
 * @return 返回清理器, 用于在不需要此订阅时清理
 */
fun observeEventsRaw(
    events: Collection<Any>,
    fingerprint: String,
    onEvent: (event: EventBus.Event) -> Unit
): Unregisterable = events.toMutableSet().let { list ->
    object : EventObserverBase(0, fingerprint, list) {
        override fun onEvent(event: EventBus.Event?) {
            event ?: return
            onEvent.invoke(event)
        }
    }
}

/**
 * TCP连接成功监听器<br>
 *
 * @return 会在TCP连接后自行反注册, 如果需要 在连接前监听可以使用``observeOnTcpConnected``
 */
fun doOnTcpConnected(
    userId: Long,
    fingerprint: String = buildTraceTag(userId),
    run: () -> Unit
): Unregisterable? {
    // 如果用户已登出直接返回
    if (!CurrentUser.isUserAccessible(userId)) {
        return null
    }
    // Already connected: run() happens at once and nothing is kept.
    return if (TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected) {
        // 如果已连接, 直接执行
        run()
        null
    } else {
        // TCP未连接时, 在连接完成后执行, 然后反注册, 在登出后不再执行
        observeEvents(
            userId = userId,
            events = listOf("TCP-CONNECTED"),
            fingerprint = fingerprint,
            onEvent = {
                run()
                true
            }
        )
    }
}

/**
 * TCP连接成功监听器<br>
 *
 * @param invokeOnHandleIfValid 是否在Handle前判断当前状态可用并执行. 仅在为true时处理此参数
 * @return 每次TCP连接后都会执行, 不会自行反注册, 返回清理器用于手动清理
 */
fun observeOnTcpConnected(
    userId: Long,
    fingerprint: String = buildTraceTag(userId),
    invokeOnHandleIfValid: Boolean = true,
    run: () -> Unit
): Unregisterable {
    // TCP已连接, 直接执行
    if (invokeOnHandleIfValid && TcpClient.getInstance(userId).connectState == TcpClient.ConnectState.connected) {
        // The immediate run does not replace the subscription, so run() fires again on each later
        // connect.
        run()
    }
    // 执行并继续监听, 内部会判断用户是否被删除
    return observeEvents(
        userId = userId,
        events = listOf("TCP-CONNECTED"),
        fingerprint = fingerprint,
        onEvent = {
            run()
            false
        }
    )
}

/**
 * 单次订阅事件
 *
 * @param userId 观察者所属用户
 * @param event 监听的事件
 * @param runOnMainThread 是否在主线程处理
 * @param action 事件回调
 * @return 返回已注册的观察者. 收到一次事件后自行反注册
 */
fun observeEvent(
    userId: Long,
    event: String,
    runOnMainThread: Boolean = true,
    action: EventActionManager.Event?.() -> Unit
): EventActionManager.Observer {
    val observer = EventActionManager.Observer(userId)
    observer.addHandler(
        event,
        object : EventHandler(runOnMainThread) {
            override fun handle(received: EventActionManager.Event?) {
                // The handler is dropped after its first delivery even if the type differs; action
                // only runs on a match.
                if (received?.type == event) {
                    action.invoke(received)
                }
                observer.unregister()
            }
        },
    )
    return observer.register()
}

/**
 * 订阅事件
 *
 * @param eventType 监听的事件(目标)
 * @param fingerprint 监听器标识, 用于调试
 * @param invokeOnHandleIfValid 是否在Handle前判断当前状态可用并执行. 仅在为true时处理此参数
 * @param onEvent 事件回调
 * @return 返回清理器, 用于在不需要此订阅时清理. 订阅会在事件发出并执行回调后取消
 */
fun oneShootDoOnEvent(
    userId: Long,
    eventType: Any,
    fingerprint: String,
    invokeOnHandleIfValid: Boolean = true,
    onEvent: (event: EventBus.Event) -> Unit
): Unregisterable {
    return observeEvents(
        userId = userId,
        events = listOf(eventType),
        fingerprint = fingerprint,
        checkUserAccessible = invokeOnHandleIfValid,
        onEvent = {
            onEvent(it)
            true
        },
    )
}
// endregion

// region 事件触发相关

/**
 * 通过Event指定的类型发送事件<br>
 *
 * @param data 事件数据
 */
@JvmOverloads
fun dispatchEvent(
    userId: Long,
    eventType: String,
    data: Any? = null
) {
    val event = EventActionManager.Event(userId, eventType)
    // A null data leaves the event without data.
    if (data != null) {
        event.setData(data)
    }
    EventActionManager.sendEvent(event)
}
// endregion
// endregion

/**
 * The event helpers above under one name, for Java callers and for Kotlin callers that write
 * EventCompat.x.
 */
object EventCompat {

    /**
     * An event handed to [observe]: its target and payload.
     */
    class EventMessage(val key: String?, val data: Any?)

    private val dispatchers = ConcurrentHashMap<Long, Executor>()

    @JvmStatic
    @JvmOverloads
    fun postEvent(eventType: String, data: Any? = null) = com.im.common.ktx.postEvent(eventType, data)

    @JvmStatic
    @JvmOverloads
    fun dispatchEvent(userId: Long, eventType: String, data: Any? = null) =
        com.im.common.ktx.dispatchEvent(userId, eventType, data)

    @JvmStatic
    fun bindToLifecycle(observer: EventActionManager.Observer, lifecycle: Lifecycle): EventActionManager.Observer =
        observer.bindToLifecycle(lifecycle)

    @JvmStatic
    fun Unregisterable.unregisterOnDestroy(lifecycle: LifecycleOwner) =
        lifecycle.lifecycle.runOnDestroy { unregister() }

    @JvmStatic
    fun buildTraceTag(uid: Long): String = com.im.common.ktx.buildTraceTag(uid)

    @JvmStatic
    fun getCallerLocation(offset: Int): String = buildString {
        append('(')
        // One frame more than the top-level function: this wrapper sits between.
        append(Thread.currentThread().stackTrace.getOrNull(4 + offset)?.run { "${fileName}:${lineNumber}" })
        append(')')
    }

    @JvmStatic
    @JvmOverloads
    fun observeEvents(
        userId: Long,
        events: Collection<Any>,
        fingerprint: String = com.im.common.ktx.buildTraceTag(userId),
        isUntilLogout: Boolean = true,
        checkUserAccessible: Boolean = true,
        onEvent: (event: EventBus.Event) -> Boolean
    ): Unregisterable = com.im.common.ktx.observeEvents(userId, events, fingerprint, isUntilLogout, checkUserAccessible, onEvent)

    @JvmStatic
    fun observeEventsRaw(events: Collection<Any>, fingerprint: String, onEvent: (event: EventBus.Event) -> Unit): Unregisterable =
        com.im.common.ktx.observeEventsRaw(events, fingerprint, onEvent)

    @JvmStatic
    @JvmOverloads
    fun observeOnTcpConnected(
        userId: Long,
        fingerprint: String = com.im.common.ktx.buildTraceTag(userId),
        invokeOnHandleIfValid: Boolean = true,
        run: Runnable
    ): Unregisterable = com.im.common.ktx.observeOnTcpConnected(userId, fingerprint, invokeOnHandleIfValid) { run.run() }

    /**
     * [observeEvents] for one account; with oneShot the observer also goes after the first event.
     */
    @JvmStatic
    @JvmOverloads
    fun createEventObserver(
        accountId: Long,
        events: Collection<Any>,
        fingerprint: String = com.im.common.ktx.buildTraceTag(accountId),
        isUntilLogout: Boolean = true,
        checkUserAccessible: Boolean = true,
        oneShot: Boolean = false,
        onEvent: (event: EventBus.Event) -> Boolean
    ): Unregisterable = com.im.common.ktx.observeEvents(accountId, events, fingerprint, isUntilLogout, checkUserAccessible) {
        onEvent(it) || oneShot
    }

    /**
     * The account's background dispatcher: one worker thread that runs observer callbacks in order.
     */
    @JvmStatic
    fun defaultDispatcher(uid: Long): Executor = dispatchers.getOrPut(uid) { Executors.newSingleThreadExecutor() }

    /**
     * Observes the events of an account, running the callback on the dispatcher; the observer goes
     * when the callback returns true, and with listenDestroy also at logout.
     */
    @JvmStatic
    @JvmOverloads
    fun observe(
        uid: Long,
        events: Collection<String>,
        dispatcher: Executor,
        listenDestroy: Boolean = false,
        onEvent: (message: EventMessage) -> Boolean
    ): Unregisterable {
        var observer: Unregisterable? = null
        observer = com.im.common.ktx.observeEvents(uid, events, buildTraceTag(uid), listenDestroy) { event ->
            dispatcher.execute {
                if (onEvent(EventMessage(event.target?.toString(), event.payload))) {
                    observer?.unregister()
                }
            }
            false
        }
        return observer
    }
}
