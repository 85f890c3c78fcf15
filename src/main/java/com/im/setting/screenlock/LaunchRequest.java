/*
 * Wraps one way of leaving a screen, set by one of three constructors: a result launcher with its
 * input, a plain Intent, or a finish callback. launch runs whichever parts are present, in that
 * order, and both query methods read only the stored Intent.
 */
package com.im.setting.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlenix.VoidCallback;

/**
 * 启动请求封装类，用于处理Activity启动相关功能
 */
 public class LaunchRequest<I> {

    private Intent intent;
    private VoidCallback finishListener;
    private androidx.activity.result.ActivityResultLauncher<I> resultLauncher;
    private I launchInput;

    public LaunchRequest(VoidCallback finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 检查是否包含目标Intent
     * @return 如果Intent不为空且包含目标Intent，返回true；否则返回false
     */
    public boolean hasTargetIntent() {
        // False when no Intent was given, as with the launcher and callback constructors.
        return intent != null && intent.getSerializableExtra("target_intent") != null;
    }

    /**
     * 判断是否为启动器Intent
     * @return 如果Intent包含CATEGORY_LAUNCHER，返回true；否则返回false
     */
    public boolean isLauncherIntent() {
        if (intent != null && intent.getCategories() != null && intent.getCategories().size() > 0) {
            for (String category : intent.getCategories()) {
                if (TextUtils.equals(category, Intent.CATEGORY_LAUNCHER)) {
                    return true;
                }
            }
        }
        return false;
    }

    public LaunchRequest(androidx.activity.result.ActivityResultLauncher<I> resultLauncher, I launchInput) {
        this.resultLauncher = resultLauncher;
        this.launchInput = launchInput;
    }

    public LaunchRequest(Intent intent) {
        this.intent = intent;
    }

    /**
     * 启动目标
     * @param activity 活动实例
     */
    public void launch(Activity activity) {
        /* 如果有注册启动器，则通过启动器启动 */
        if (resultLauncher != null) {
            resultLauncher.launch(launchInput);
        }
        /* 直接启动 */
        if (intent != null) {
            if (intent.getCategories() != null) {
                // This clears the stored Intent's own category set, so isLauncherIntent returns
                // false after launch; the copy started next carries no categories.
                intent.getCategories().clear();
            }
            activity.startActivity(new Intent(intent));
        }
        if (finishListener != null) {
            // Runs after any launch, and only for requests made with the callback constructor.
            finishListener.run2();
        }
    }
}
