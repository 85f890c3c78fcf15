/*
 * Sets the text config type to -1 for every subclass before the base context attaches.
 */
package com.im.user.login;

import android.content.Context;

import com.im.common.activity.BaseUI;

/**
 * 不关注字体变化
 */
public abstract class NotCareFontActivity extends BaseUI {
  @Override protected void attachBaseContext(Context newBase) {
    setTextConfigType(-1);
    super.attachBaseContext(newBase);
  }
}
