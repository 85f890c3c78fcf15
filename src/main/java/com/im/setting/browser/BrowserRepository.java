package com.im.setting.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.im.R;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.WebViewActivity;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Where an account opens links: in the app's own web page (the default) or in a browser app that
 * the user picked. The choice is kept in the account's settings file by package name.
 */
public class BrowserRepository {
    private static final String KEY_BROWSER = "SETTING_BROWSER";
    private final long userId;

    public BrowserRepository(long userId) {
        this.userId = userId;
    }

    public static BrowserRepository getInstance(long userId) {
        return SettingManager.getInstance(userId).getBrowserSetting();
    }

    private static Context context() {
        return MyApplication.getInstance4();
    }

    private SharedPreferences preferences() {
        return context().getSharedPreferences("setting_config" + userId, Context.MODE_PRIVATE);
    }

    private static BrowserInfo inApp() {
        return new BrowserInfo(context().getString(R.string.setting_browser_in_app), null, null);
    }

    /** The app's own web page first, then every installed app that opens web links. */
    public static List<BrowserInfo> getBrowsers() {
        List<BrowserInfo> browsers = new ArrayList<>();
        browsers.add(inApp());
        PackageManager pm = context().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!pkg.equals(context().getPackageName())) {
                browsers.add(new BrowserInfo(String.valueOf(info.loadLabel(pm)), info.loadIcon(pm), pkg));
            }
        }
        return browsers;
    }

    /** The stored browser while it is installed, else the app's own web page. */
    public BrowserInfo getSelectedBrowser() {
        String pkg = preferences().getString(KEY_BROWSER, null);
        for (BrowserInfo browser : getBrowsers()) {
            if (pkg != null && pkg.equals(browser.getPackageName())) {
                return browser;
            }
        }
        return inApp();
    }

    /** False when the browser is no longer installed; nothing is stored then. */
    public boolean selectBrowser(BrowserInfo browser) {
        if (browser.getPackageName() != null && !getBrowsers().contains(browser)) {
            return false;
        }
        preferences().edit().putString(KEY_BROWSER, browser.getPackageName()).apply();
        return true;
    }

    public void resetBrowser() {
        preferences().edit().remove(KEY_BROWSER).apply();
    }

    /** Opens the link in the chosen browser; if that app is gone, the choice is reset. */
    public void openUrl(String url) {
        Activity top = ActivityStack.getInstance().getTopActivity();
        Context ctx = top != null ? top : context();
        String pkg = getSelectedBrowser().getPackageName();
        if (pkg != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg);
            if (top == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                ctx.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                if (getSelectedBrowser().getPackageName() == null) {
                    resetBrowser();
                }
            }
        }
        WebViewActivity.openUrl(ctx, url);
    }

    public void openInBrowser(String url) {
        openUrl(url);
    }

    public void openLink(String url) {
        openUrl(url);
    }
}
