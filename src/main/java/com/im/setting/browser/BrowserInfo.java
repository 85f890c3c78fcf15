package com.im.setting.browser;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A choice for opening links: an installed browser app, or the app's own web page (no package and
 * no icon).
 */
public class BrowserInfo {
    private final String name;
    @Nullable
    private final Drawable icon;
    @Nullable
    private final String packageName;

    public BrowserInfo(String name, @Nullable Drawable icon, @Nullable String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }

    @Nullable
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BrowserInfo && Objects.equals(packageName, ((BrowserInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }
}
