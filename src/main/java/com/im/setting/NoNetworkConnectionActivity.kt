/*
 * A full-screen blocking screen shown while the TCP connection is not up, which closes itself once
 * the connection reports connected. It follows the state in two ways: an event subscription that
 * updates a status label, and a one-second timer that polls. The companion isLaunched flag is set
 * by launch and cleared only in finishSelf. Back sends the user to the home screen instead of
 * closing this screen, and swipe-to-finish is turned off.
 */
package com.im.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zenlenix.utils.ApplicationUtil
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.EventCompat
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser
import java.util.Timer
import java.util.TimerTask

class NoNetworkConnectionActivity : BaseUI() {

    private var timer: Timer? = null
    private lateinit var stateView: TextView

    override fun canFinishBySwipe(): Boolean {
        return false
    }

    companion object {
        /**
         * Lets other code tell whether this screen has been started and not yet closed through
         * finishSelf.
         */
        var isLaunched = false
            private set

        @JvmStatic
        fun launch(ctx: Activity) {
            val intent = Intent(ctx, NoNetworkConnectionActivity::class.java)
            // Asks for no transition animation on the calling activity before the screen starts.
            ctx.overridePendingTransition(0, 0)
            ctx.startActivity(intent)
            isLaunched = true
        }
    }

    private fun finishSelf() {
        isLaunched = false
        finish()
    }

    /**
     * super is not called, so back never finishes this screen. The app is sent to the background
     * with a home intent instead.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_network_connection)
        stateView = findViewById(com.dorlalor.im.R.id.state)
        // Without a logged-in user the screen closes at once, and neither the subscription nor the
        // timer is set up.
        if (!CurrentUser.isLoggedIn()) {
            finish()
            return
        }
        // Reacts to TCP UI state change events by reading the current state from the user's
        // TcpClient. The subscription is released when the activity is destroyed.
        EventCompat.observeEventsRaw(
            listOf(
                "TCP-UI_ST_CHANGE"
            ),
            fingerprint = EventCompat.buildTraceTag(0L)
        ) {
            LogUtils.verbose(
                "BF109",
                "on tcp ui state changed: " + TcpClient.getInstance(CurrentUser.getUserId())
                    .getUiState()
            )
            val tcp = TcpClient.getInstance(CurrentUser.getUserId())
            val state = tcp.getUiState()
            // Connecting and every other non-connected state only change the label text, and
            // connected closes the screen.
            when (state) {
                TcpClient.UIDisplayState.connecting -> {
                    stateView.text =
                        ApplicationUtil.getResources2().getString(R.string.str_net_connecting)
                }
                TcpClient.UIDisplayState.connected -> {
                    finishSelf()
                }
                else -> {
                    stateView.text =
                        ApplicationUtil.getResources2().getString(R.string.str_net_wait_connect)
                }
            }
        }.unregisterOnDestroy(this)

        timer = Timer()
        // Polls the connection state every second and closes the screen once connected
        val task = object : TimerTask() {
            override fun run() {
                // The timer runs on its own background thread, so ticks that arrive after the
                // screen starts closing do nothing.
                if (isFinishing) {
                    return
                }
                if (isDestroyed) {
                    return
                }
                val tcp = TcpClient.getInstance(CurrentUser.getUserId())
                if (tcp.getUiState() == TcpClient.UIDisplayState.connected) {
                    LogUtils.warn(
                        "BF109",
                        "finish " + NoNetworkConnectionActivity::class.java.simpleName + " by timer"
                    )
                    finishSelf()
                    timer?.cancel()
                }
            }
        }
        // The first check runs at once, then one runs every 1000 ms until cancelled.
        timer?.schedule(task, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer thread if the connection never came up while the screen was open.
        timer?.cancel()
    }

    override fun useSwipe(): Boolean {
        return false
    }


}
