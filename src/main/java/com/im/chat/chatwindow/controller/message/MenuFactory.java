/*
 * Supplies the menu builder for a bound message view; the shown implementation ignores every
 * argument and always returns null, so callers must cope with no menu.
 */
package com.im.chat.chatwindow.controller.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.im.chat.chatwindow.list.menu.MenuItemBuilder;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;

public final class MenuFactory {

  @Nullable
  public static MenuItemBuilder createMenu(ViewBinder.MenuDisplay display,
      @NonNull ViewBinder binder, @NonNull MessageInnerView view, Conversation conversation) {
    return null;
  }
}
