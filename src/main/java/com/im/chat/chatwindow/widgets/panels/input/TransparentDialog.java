/*
 * Dialog whose window has no title and, when started, a fully transparent background filling the
 * whole screen.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class TransparentDialog extends Dialog {
    public TransparentDialog(@NonNull Context context) {
        super(context);
        Window window = getWindow();
        // requestFeature must happen before any content is set, so it is done in the constructor.
        window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        Window window = getWindow();
        // ColorDrawable(0) is fully transparent; background and size are applied each time the
        // dialog starts.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
    }
}
