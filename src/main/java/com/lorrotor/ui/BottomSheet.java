/*
 * Builds a full-width vertical container in onCreate and pins the dialog's window to the bottom of
 * the screen at the container's height; subclasses fill containerView afterwards.
 */
package com.lorrotor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * A dialog at the bottom of the screen. Subclasses add their content to containerView in onCreate,
 * after calling super.
 */
public class BottomSheet extends Dialog {
    /**
     * Null until onCreate runs; it is then the root view of the sheet.
     */
    protected ViewGroup containerView;
    private final boolean focusable;
    private final int backgroundColor;

    public BottomSheet(Context context, int themeResId, boolean focusable, int backgroundColor) {
        super(context, themeResId);
        this.focusable = focusable;
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(backgroundColor);
        containerView = container;
        setContentView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background, so only the container's colour shows around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Full width, and the height of the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!focusable) {
                // On a window without FLAG_NOT_FOCUSABLE, this flag makes it act as if it need not
                // interact with the soft keyboard.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }
}
