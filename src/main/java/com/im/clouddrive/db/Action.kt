package com.im.clouddrive.db

import android.os.Parcelable

/**
 * 网盘操作接口
 */
interface Action : Parcelable
