/*
 * Troubleshooting cause that runs four checks for a uid: network availability, TCP connection
 * state, authentication, and user accessibility. It passes only when every check is true.
 */
package com.im.setting.notification

import com.zenlenix.utils.NetworkUtils
import com.im.R
import com.im.common.network.tcp.TcpClient
import com.im.main.CurrentUser

internal object InternetConnection : TroubleshootingCause(R.string.setting_internet_connection) {

  override fun diagnose(uid: Long): Troubleshooting.State.Finished {
    // mapValues runs every check even after one fails, so the flag string always covers all four.
    val result = checks.mapValues { it.value(uid) }
    return if (result.values.all { it }) {
      Troubleshooting.State.Finished.Passed()
    } else {
      // One flag per check, in check order, marking the failed ones
      Troubleshooting.State.Finished.Failed(
        R.string.setting_internet_connection_tip,
        result.values.fold("") { acc, value -> acc + NotificationJsonHelper.booleanToInt(!value) }
      )
    }
  }

  /**
   * mutableMapOf keeps insertion order, which fixes the order of the flags in the failure result.
   */
  private val checks by lazy {
    mutableMapOf(
      "net available" to { _: Long -> NetworkUtils.isAvailable() },
      "tcp connected" to { uid: Long ->
        TcpClient.getInstance(uid).connectState == TcpClient.ConnectState.connected
      },
      "sign auth ok" to { uid: Long -> TcpClient.getInstance(uid).isAuthenticated },
      "login" to { uid: Long -> CurrentUser.isUserAccessible(uid) }
    )
  }
}
