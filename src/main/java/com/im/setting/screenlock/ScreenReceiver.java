/*
 * Receives screen on/off broadcasts and keeps MyApplication.appStarted in step with them. On
 * screen off it also lets an open note editor react through handleLockRemoved, and starts an
 * asynchronous initial load for the current user's notebook manager.
 */
package com.im.setting.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.LogUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.notebook.ui.NoteEditActivity;

import app.connection.ManagerRegistry;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            LogUtils.debug("LockConstant", "ACTION_SCREEN_OFF");
            MyApplication.appStarted = false;
            if (BaseActivity.instance instanceof NoteEditActivity) {//如果是编辑界面
                NoteEditActivity.class.cast(BaseActivity.instance).handleLockRemoved();
            }
            ManagerRegistry.INSTANCE.getNotebookManager(CurrentUser.getUserId()).loadInitialAsync(null);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            MyApplication.appStarted = true;
        }

    }

}
