/*
 * Sends JSON command requests to the server through Retrofit and RxJava, wrapping each command
 * name and its parameters in one envelope posted to a single endpoint. The public request methods
 * build a parameter object and hand it to sendRequest, which checks connectivity, substitutes a
 * no-op observer when none is given, builds the body and subscribes in the background. Two lazily
 * built Retrofit interfaces share timeouts and the optional proxy, but only the main one adds
 * CommonInterceptor, which points requests at the current base URL host and adds headers. One
 * shared instance comes from getInstance and is dropped whenever a proxy is set, so the next call
 * rebuilds clients with that proxy.
 */
package com.im.common.network.retrofit

import android.net.Uri
import com.zenlenix.BaseApplication
import com.zenlenix.database.ProxyAddressBean
import com.zenlenix.rxjava.LiveNetworkMonitor
import com.zenlenix.rxjava.RxRuntimeException
import com.zenlenix.rxjava.RxSchedulers
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.SystemInfoUtils
import com.im.common.network.tcp.proxy.ProxyChangeListener
import com.im.common.network.tcp.proxy.ProxyManager
import com.im.common.util.NetworkHelper
import com.im.main.CurrentUser
import com.im.model.ServerData.ServerConfigData
import com.im.model.ServerData.ServerData_common
import com.im.model.ServerData.ServerData_getAppVersion
import com.im.model.ServerData.ServerData_getAppVersionDetail
import com.im.user.uinfo.UserAccountManager2
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * RetrofitAPI
 */
class RetrofitApi {

    /**
     * Built on first use with CommonInterceptor; Retrofit reads the base URL at that moment, so
     * later host changes reach this client only through the interceptor's URL rewrite.
     */
    private val reqInterface: HttpApi by lazy {
        createRetrofit(createHttpClient(true)).create(HttpApi::class.java)
    }

    /**
     * Has no CommonInterceptor, so requests keep the explicit URL handed to postJsonUrl and get
     * none of its headers.
     */
    private val serverConfigReqInterface: HttpApi by lazy {
        createRetrofit(createHttpClient(false)).create(HttpApi::class.java)
    }

    /**
     * Used when a caller passes no observer; it ignores the parsed result and leaves error
     * handling to the base class.
     */
    private class NoOpServerDataObserver(l: Long, os: Array<Any>) : JsonRetrofitObserver<ServerData_common>(l, false, *os) {
        override fun handleResult(data: ServerData_common?) {}
    }

    private class NoOpServerDataObserverB(l: Long, os: Array<Any>) : JsonRetrofitObserver<ServerData_common>(l, false, *os) {
        override fun handleResult(data: ServerData_common?) {}
    }

    /**
     * Sends "android_google" as the type for Play builds and "android" otherwise, with the device
     * id as "serial".
     */
    fun getAppVersion(netReqStrObserver: JsonRetrofitObserver<ServerData_getAppVersion>, isGooglePlay: Boolean) {
        try {
            val params = JSONObject()
            params.put("type", if (isGooglePlay) "android_google" else "android")
            params.put("serial", SystemInfoUtils.getDeviceUniqueId())
            sendRequest("version.current", params, netReqStrObserver)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    fun getAppVersionDetail(id: String?, netReqStrObserver: JsonRetrofitObserver<ServerData_getAppVersionDetail>) {
        try {
            val params = JSONObject()
            params.put("id", id)
            sendRequest("version.get", params, netReqStrObserver)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * The URL is the server address plus "/api", not the Retrofit base URL, and it goes through
     * the interface without the rewriting interceptor.
     */
    fun getServerConfig(version: Int, netReqJsonObserver: JsonRetrofitObserver<ServerConfigData>?) {
        try {
            val params = JSONObject()
            params.put("ver", version)
            val url = "${NetworkHelper.getInstance().getServerAddress()}/api"
            sendServerConfigRequest("get.server.config", params, url, netReqJsonObserver)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Sends a fixed app version, version number, app id and client type together with the log's
     * name and file id.
     */
    fun uploadLog(logName: String?, fileId: String?, observer: JsonRetrofitObserver<ServerData_common>?) {
        try {
            val params = JSONObject()
            params.put("userId", CurrentUser.getUserId())
            params.put("deviceId", CurrentUser.getUserSid())
            params.put("appVer", "1.6.9")
            params.put("appVerNumber", 2218)
            params.put("logName", logName)
            params.put("fileId", fileId)
            params.put("appId", 2)
            params.put("clientType", 2)
            sendRequest("logFile.upload", params, observer)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Checks connectivity before building anything, so an offline call never subscribes and is
     * reported straight to the observer.
     */
    fun sendRequest(cmd: String, data: Any?, netReqStrObserver: BaseRetrofitObserver<String>?) {
        var observer = netReqStrObserver
        try {
            if (!liveNetworkMonitor.isConnected) {
                throw RxRuntimeException()
            }
            if (observer == null) {
                observer = NoOpServerDataObserver(UserAccountManager2.getInstance().userId4, arrayOf())
            }
            // buildRequestBody returns null when building the JSON fails, and that null is passed
            // to postJson unchanged.
            val body = buildRequestBody(cmd, data)
            val requestBodyObservable = reqInterface.postJson(body)
            RxSchedulers.subscribeInBackground(requestBodyObservable, observer)
        } catch (e: Exception) {
            LogUtils.logException(e)
            // Only the offline case dismisses the loading indicator; every caught exception
            // reaches onError, except when offline with a null observer, because the no-op
            // observer is not created yet at that point.
            if (e is RxRuntimeException && observer != null) {
                observer.dismissLoading()
            }
            observer?.onError(e)
        }
    }

    /**
     * Follows the same steps as sendRequest but posts to the given url through the
     * interceptor-free interface.
     */
    private fun sendServerConfigRequest(cmd: String?, data: Any?, url: String, netReqStrObserver: BaseRetrofitObserver<String>?) {
        var observer = netReqStrObserver
        try {
            if (!liveNetworkMonitor.isConnected) {
                throw RxRuntimeException()
            }
            if (observer == null) {
                observer = NoOpServerDataObserverB(UserAccountManager2.getInstance().userId4, arrayOf())
            }
            val body = buildRequestBody(cmd, data)
            val requestBodyObservable = serverConfigReqInterface.postJsonUrl(body, url)
            RxSchedulers.subscribeInBackground(requestBodyObservable, observer)
        } catch (e: Exception) {
            LogUtils.logException(e)
            if (e is RxRuntimeException && observer != null) {
                observer.dismissLoading()
            }
            observer?.onError(e)
        }
    }

    fun createWebToken(webId: String?, observer: JsonRetrofitObserver<ServerData_common>?) {
        try {
            val params = JSONObject()
            params.put("webId", webId)
            sendRequest("token.create.web", params, observer)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    fun extendWebToken(observer: JsonRetrofitObserver<ServerData_common>?) {
        try {
            sendRequest("token.extend.web", JSONObject(), observer)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * Example: cmd "version.get" with data {"id":"7"} gives
     * {"cmd":"version.get","data":{"id":"7"}}; null data leaves out the "data" key entirely.
     */
    private fun buildRequestBody(cmd: String?, data: Any?): RequestBody? {
        return try {
            val params = JSONObject()
            params.put("cmd", cmd)
            if (data != null) {
                params.put("data", data)
            }
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString())
        } catch (e: Exception) {
            LogUtils.logException(e)
            null
        }
    }

    private fun createHttpClient(isCommonInterceptor: Boolean): OkHttpClient {
        var builder = OkHttpClient.Builder()
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))

        if (isCommonInterceptor) {
            builder.addInterceptor(CommonInterceptor())
        }

        // Apply proxy if enabled
        if (ProxyManager.isProxySwitchOn()) {
            // The proxy is read once, when the client is built; a later selection takes effect
            // only after resetInstance lets a new RetrofitApi build new clients.
            val proxyBean = ProxyManager.getSelectedProxy()
            if (proxyBean != null) {
                builder.proxy(with(ProxyManager) { proxyBean.toJavaProxy() })

                // Add proxy authentication interceptor
                builder.addInterceptor { chain ->
                    with(ProxyManager) { proxyBean.applyProxyCredentials() }
                    // Credentials are applied again before every request proceeds, not once at
                    // build time.
                    chain.proceed(chain.request())
                }
            }
        }

        return builder.build()
    }

    private fun createRetrofit(okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(NetworkHelper.getInstance().getBaseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    /**
     * Moves each request onto the current base URL's scheme, host and port, then adds fixed
     * headers.
     */
    private class CommonInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var originHttpUrl = request.url().newBuilder().build()

            val baseUrl = NetworkHelper.getInstance().getBaseUrl()
            if (!baseUrl.isNullOrEmpty()) {
                try {
                    val baseUri = Uri.parse(baseUrl)
                    val requestUri = originHttpUrl.uri()
                    if (baseUri.scheme != requestUri.scheme || baseUri.host != requestUri.host) {
                        val baseHttpUrl = HttpUrl.parse(baseUrl) ?: throw RxRuntimeException()
                        originHttpUrl = originHttpUrl.newBuilder()
                            .scheme(baseHttpUrl.scheme())
                            .host(baseHttpUrl.host())
                            .port(baseHttpUrl.port())
                            .build()
                    }
                } catch (e: Exception) {
                    // If the base URL cannot be parsed, the thrown exception lands here and the
                    // request keeps its original URL.
                    LogUtils.debug("CommonInterceptor:", e.message)
                }
            }

            // addHeader appends rather than replaces, so these sit beside any headers of the same
            // name already on the request.
            val builder = request.newBuilder()
                .method(request.method(), request.body())
                .url(originHttpUrl)
                .addHeader("Connection", "keep-alive")
                .addHeader("x-api-key", "YOUR_API_KEY")
                .addHeader("Content-Type", "application/json;charset=UTF-8")
            // The auth header is added only while the current user id is positive.
            if (CurrentUser.getUserId() > 0) {
                builder.addHeader("x-auth", "")
            }

            return chain.proceed(builder.build())
        }
    }

    companion object {
        private var instance: RetrofitApi? = null

        /**
         * Registers the proxy listener once, when the companion is first initialised.
         */
        init {
            // Listen to proxy changes and reset Retrofit instance
            ProxyManager.addListener(object : ProxyChangeListener {
                // Existing holders of the old instance keep its clients; only later getInstance
                // calls see the new proxy.
                override fun onProxySet(proxy: ProxyAddressBean?) {
                    // Reset the instance so it gets recreated with new proxy settings
                    resetInstance()
                }

                override fun onProxyCleared(proxy: ProxyAddressBean?) {
                }
            })
        }

        /**
         * One monitor, created on first request and shared by every instance.
         */
        private val liveNetworkMonitor: LiveNetworkMonitor by lazy {
            LiveNetworkMonitor(BaseApplication.getInstance().applicationContext)
        }

        @Synchronized
        private fun resetInstance() {
            instance = null
        }

        /**
         * Synchronized on the companion, so concurrent first calls create exactly one instance,
         * and a reset cannot interleave with creation.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): RetrofitApi {
            var api = instance
            if (api == null) {
                api = RetrofitApi()
                instance = api
            }
            return api
        }
    }
}
