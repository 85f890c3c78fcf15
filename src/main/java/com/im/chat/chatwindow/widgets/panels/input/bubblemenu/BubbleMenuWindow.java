/*
 * Shows a BubbleHandleView inside a full-screen, transparent, title-less dialog that opens as soon
 * as the window is built. A click on the overlay itself dismisses the dialog. Every dismissal, by
 * any path, calls releaseTranslate on the view. setDelegate only forwards to the view.
 */
package com.im.chat.chatwindow.widgets.panels.input.bubblemenu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenlenix.BaseDialog;
import com.im.chat.call.ui.WindowCutoutUtils;

public class BubbleMenuWindow {

    private BubbleHandleView bubbleView;
    private BubbleMenuDialog dialog;

    public BubbleMenuWindow(View anchor, BubbleHandleView bubbleView) {
        this.bubbleView = bubbleView;

        dialog = new BubbleMenuDialog(anchor.getContext());
        // A window feature must be requested before content is set, so this runs ahead of
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(bubbleView);
        // Flag listeners are unregistered however the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                BubbleMenuWindow.this.bubbleView.releaseTranslate();
            }
        });
        dialog.show();

        // Only clicks that reach the overlay's own background close the dialog; the copy and menu
        // rows have their own listeners.
        this.bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setDelegate(BubbleHandleView.BubbleActionDelegate delegate) {
        bubbleView.setDelegate(delegate);
    }

    public static class BubbleMenuDialog extends BaseDialog {

        public BubbleMenuDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the soft keyboard hidden while the overlay is open.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // From API 28, the window may extend into a display cutout on the short edges,
                // matching the overlay's screen-based positions.
                WindowCutoutUtils.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                getWindow().setAttributes(params);
            }
        }

        @Override
        protected void onStart() {
            // Full-screen layout with a transparent status bar
            Window window = getWindow();
            // The content is laid out behind a transparent status bar, and the window is set to
            // fill the screen.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
