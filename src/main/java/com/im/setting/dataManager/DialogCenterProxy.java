package com.im.setting.dataManager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.menu.BlurMenuDialog;

/**
 * A CenterProxy bound to the dialog it is handed. CenterProxy is an inner class of
 * BlurMenuDialog; Kotlin classes outside it (AudioMenuCenterProxy) extend it through this one.
 */
public abstract class DialogCenterProxy<T extends View> extends BlurMenuDialog.CenterProxy<T> {

    protected DialogCenterProxy(@NonNull BlurMenuDialog dialog, Context context, @NonNull T targetView) {
        dialog.super(context, targetView);
    }
}
