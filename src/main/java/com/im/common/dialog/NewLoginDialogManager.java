/*
 * Shows a NewDeviceDialog per user when new or recent logins from other devices are reported. When
 * the screen lock is due, show parks the request and registers a lock listener, which retries via
 * retryPending. Otherwise it rejects empty device lists, and offline requests when the overlay
 * permission is missing, then hands the request to scheduleShow. scheduleShow polls until a live
 * BaseActivity exists, then posts showLoginDialog on the main thread. showLoginDialog refreshes a
 * dialog already on screen for that user or builds a new one, and dismissAll closes the dialogs
 * tied to one Activity and clears the map.
 */
package com.im.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.MyApplication;
import com.im.setting.screenlock.LockManager;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.ApplicationLoader;

import im.Device;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewLoginDialogManager {
    /**
     * Holds one dialog per user id; an entry is replaced when a new dialog is built and all
     * entries are cleared by dismissAll.
     */
    private final Map<Long, NewDeviceDialog> dialogs = new HashMap<>();
    /**
     * Counts the Activity polls in scheduleShow; show resets it.
     */
    private int retryCount;
    /**
     * Remembered while the screen lock is due, so retryPending can show these devices once
     * unlocked.
     */
    private long pendingUserId;
    private List<Device> pendingDevices;
    private NewLoginDialogManager(){}

    public static NewLoginDialogManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final NewLoginDialogManager INSTANCE = new NewLoginDialogManager();
    }

    /**
     * Lock callback whose second argument is the lock state. The dialog shows only when unlocked
     * and pending devices exist.
     */
    private void retryPending(boolean recentLogin,boolean isLock){
        if(isLock || pendingUserId <= 0 || pendingDevices == null || pendingDevices.isEmpty()) return;
        show(pendingUserId,pendingDevices,recentLogin);
    }

    /**
     * Goes back through scheduleShow, not show, so retryCount keeps counting.
     */
    private void retryShow(long userId, List devices,boolean recentLogin){
        scheduleShow(userId, devices, recentLogin);
    }

    @SuppressWarnings("unchecked")
    private void showLoginDialog(long userId, List devices,boolean recentLogin,Context context){
        try {
            boolean showed = false;
            // A dialog already on screen for this user is refreshed with the new devices instead
            // of stacking a second one, but only while its Activity is still alive.
            NewDeviceDialog existing = dialogs.get(userId);
            if (existing != null && existing.isShowing()) {
                Context ctx = existing.getBuilderContext();
                if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                    existing.updateDevices(devices);
                    showed = true;
                }
            }
            if (!showed) {
                // recentLogin picks the title. The new dialog is stored through a raw Map because
                // it is typed as Dialog, and it replaces any older entry for this user.
                int titleRes = recentLogin ? R.string.notify_recent_login_title : R.string.new_login;
                Dialog dialog = new NewDeviceDialog.Builder(context)
                        .setTitleRes(titleRes)
                        .setRecentLogin(recentLogin)
                        .setDevices(devices)
                        .setNickname(UserAccountManager2.getInstance().getNickById(userId))
                        .setUserId(userId)
                        .create();
                ((Map) dialogs).put(userId, dialog);
                dialog.show();
            }
        }catch (Exception e){

        }
    }

    private boolean scheduleShow(long userId, List<Device> devices, boolean recentLogin) {
        if(userId <= 0) return false;
        try {
            // With no live Activity, retries every 200ms; show resets retryCount, so a call
            // gets at most six retries, and true is returned even after the last one.
            if(BaseActivity.instance == null
                    || BaseActivity.instance.isFinishing()){
                if(retryCount <= 5){
                    ApplicationUtil.getMainHandler().postDelayed(()->retryShow(userId,devices,recentLogin),200);
                    retryCount++;
                }
                return true;
            }
            // After the check above this picks BaseActivity.instance; the context is captured now
            // and used 100 ms later.
            Context context = (BaseActivity.instance != null && !BaseActivity.instance.isFinishing())
                    ? BaseActivity.instance : ApplicationLoader.applicationContext;
            ApplicationUtil.getMainHandler().postDelayed(() -> showLoginDialog(userId,devices,recentLogin,context),100);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Only showing dialogs built on this same Activity are dismissed, yet the whole map is
     * cleared.
     */
    public void dismissAll(Activity activity){
        if(dialogs == null || dialogs.isEmpty())
            return;

        for (Map.Entry<Long, NewDeviceDialog> longNewDeviceDialogEntry : dialogs.entrySet()) {
            NewDeviceDialog dialog = longNewDeviceDialogEntry.getValue();
            if(dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()
            && dialog.getBuilderContext() == activity){
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public boolean show(long userId, List<Device> devices,boolean recentLogin){
        // While the lock is due, the request is parked and true is returned without showing
        // anything.
        if(LockManager.getInstance().shouldLock()){
            pendingUserId = userId;
            pendingDevices = devices;
            LockManager.registerListener((LockManager.LockStatusListener) s-> retryPending(recentLogin,s));
            return true;
        }
        retryCount = 0;
        // A null or empty device list shows nothing and returns false.
        if (devices == null || devices.isEmpty()) {
            return false;
        }
        boolean hasBackg = OverlayPermissionHelper.hasFloatViewPermission(BaseApplication.getInstance());
        // When offline, showing requires the overlay permission; without it, false is returned.
        if (!MyApplication.online && !hasBackg) {
            return false;
        }
        return scheduleShow(userId, devices, recentLogin);
    }
}
