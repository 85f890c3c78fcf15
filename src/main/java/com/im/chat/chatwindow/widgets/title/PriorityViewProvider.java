/*
 * Callback through which a title child view asks its container to re-pick the visible child.
 */
package com.im.chat.chatwindow.widgets.title;

import android.view.View;

/**
 * 2音视频连接中、群成员最近更新中、输入中、在线状态、匿名
 */
public interface PriorityViewProvider {

  View getPriorityView();
}
