/*
 * Builds a new IMSPManager for the given uid and impl on every call; no instance is cached.
 */
package com.im.setting.notification

private class ServerSpManagerProvider(
  private val uid: Long,
  private val impl: AppNotificationManagerImpl
) : () -> IMSPManager {
  override fun invoke(): IMSPManager {
    return IMSPManager(uid, impl)
  }
}
