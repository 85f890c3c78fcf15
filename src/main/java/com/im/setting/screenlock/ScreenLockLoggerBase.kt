/*
 * Joins the per-user manager lifecycle with the screen-lock log repository contract.
 */
package com.im.setting.screenlock

import com.im.common.manager.AbstractManager

abstract class ScreenLockLoggerBase(uid: Long) : AbstractManager(uid),
    ScreenLockRepository
