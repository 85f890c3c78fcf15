package com.im.clouddrive.page

/**
 * 视图标记接口
 */
interface DriveMarker
