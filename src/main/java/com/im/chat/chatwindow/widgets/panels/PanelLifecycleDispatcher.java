/*
 * Static dispatch points, one for each PanelLifecycle stage from start to destroy. Each method
 * body is empty, so calls leave the given lifecycle untouched.
 */
package com.im.chat.chatwindow.widgets.panels;

public final class PanelLifecycleDispatcher {
   public static void dispatchStart(PanelLifecycle lifecycle) {
   }

   public static void dispatchResume(PanelLifecycle lifecycle) {
   }

   public static void dispatchPause(PanelLifecycle lifecycle) {
   }

   public static void dispatchStop(PanelLifecycle lifecycle) {
   }

   public static void dispatchDestroy(PanelLifecycle lifecycle) {
   }
}
