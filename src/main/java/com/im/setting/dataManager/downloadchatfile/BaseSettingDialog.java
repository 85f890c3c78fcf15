/*
 * Base for centered setting dialogs: onCreate installs the subclass's content view first, so
 * refreshSelection and bindEvents, called after it in that order, can use the views it created.
 * The window is transparent, non-cancelable and 90% of the display wide, with wrap-content height.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.common.util.ChatViewUtilities;

public abstract class BaseSettingDialog extends BaseDialog {

    public BaseSettingDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(createContentView());
        // A 1080-pixel display width gives 972.0, cast down to 972 pixels.
        double width = ChatViewUtilities.getDisplayWidth(getContext()) * 0.9;
        getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
        refreshSelection();
        bindEvents();
    }

    protected abstract View createContentView();

    protected abstract void refreshSelection();

    protected abstract void bindEvents();
}
