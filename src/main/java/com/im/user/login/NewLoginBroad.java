/*
 * Handles the ACTION_NEW_LOGIN broadcast by bringing the app's first listed task to the front or,
 * when the app has no task, starting MainActivity. Other actions are ignored.
 */
package com.im.user.login;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.im.main.MainActivity;

import java.util.List;

public class NewLoginBroad extends BroadcastReceiver {
  public static final String NEW_LOGIN_ACTION = "ACTION_NEW_LOGIN";

  @Override public void onReceive(Context context, Intent intent) {
    if (TextUtils.equals(NEW_LOGIN_ACTION, intent.getAction())) {
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.AppTask> list = manager.getAppTasks();
      if (list.size() > 0) {
        list.get(0).moveToFront();
      } else {
        Intent intent1 = new Intent(context, MainActivity.class);
        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
      }
    }
  }
}
