/*
 * Receives share intents and routes them depending on whether a live main activity exists. With
 * none, it asks for storage permission and relaunches MainActivity carrying the intent; otherwise
 * it hands send actions to ShareUtils. Every path finishes this activity.
 */
package com.im.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtils;
import com.im.R;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.media.MediaManager;
import com.im.common.util.ShareUtils;
import com.im.permission.AndroidMPermissionHelper;
import com.im.status.StatusHolder;

public class ExtShareBridgeActivity extends BaseUI {

    @Override
    public boolean isLockCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusHolder.getInstance().setStatus(1);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.transparent));
        StatusBarUtils.setNavigationBarColor2(this, ContextCompat.getColor(this, R.color.transparent));
        dispatchShareIntent(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchShareIntent(this, intent);
    }

    /**
     * A null or finishing main activity means there is nothing to share into yet, so the intent
     * goes through MainActivity startup instead of being handled here.
     */
    private void dispatchShareIntent(Activity activity, Intent intent) {
        Activity mainActivity = ActivityStack.getInstance().getMainActivity();
        if (mainActivity == null || mainActivity.isFinishing()) {
            requestPermissionAndStart(activity, intent);
        } else {
            handleShareIntent(activity, intent);
        }
    }

    private void requestPermissionAndStart(Activity activity, Intent intent) {
        // A null intent becomes an empty one, so the relaunch still has an intent to address to
        // MainActivity.
        final Intent shareIntent = intent == null ? new Intent() : intent;
        AndroidMPermissionHelper.requestPermissions(activity, new AndroidMPermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(boolean allGranted) {
                try {
                    MediaManager.INSTANCE.init();
                    shareIntent.setClass(activity, MainActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity instance is brought
                    // to the front and receives the intent through onNewIntent rather than being
                    // created again.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(shareIntent);
                } catch (Throwable throwable) {
                    PopTipUtils.showShortToast(activity.getString(R.string.chat_net_FORBIDDEN));
                }
                // Finishes whether the launch succeeded or showed the toast, and onDenied finishes
                // too.
                finish();
            }


            @Override
            public void onDenied() {
                finish();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void handleShareIntent(Activity activity, Intent intent) {
        try {
            // Single and multiple send actions go to ShareUtils with a flag for the multiple case.
            // Any other action goes through the MainActivity relaunch. A null action makes the
            // String switch throw, which lands in the catch below.
            switch (intent.getAction()) {
                case Intent.ACTION_SEND_MULTIPLE:
                    ShareUtils.handleShareIntent(activity, intent, true);
                    finish();
                    break;
                case Intent.ACTION_SEND:
                    ShareUtils.handleShareIntent(activity, intent, false);
                    finish();
                    break;
                default:
                    requestPermissionAndStart(activity, intent);
                    break;
            }
        } catch (Exception e) {
            // Any exception during routing shows the short toast and closes this activity.
            PopTipUtils.showShortToast(activity.getString(R.string.chat_net_FORBIDDEN));
            finish();
        }
    }
}
