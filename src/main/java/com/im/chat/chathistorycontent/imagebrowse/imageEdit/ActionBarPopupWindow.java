/*
 * A PopupWindow whose content fades in when startAnimation is called, unless
 * setAnimationEnabled(false) was used, together with a vertical LinearLayout container for the
 * menu rows.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup window holding a vertical menu layout.
 */
public class ActionBarPopupWindow extends PopupWindow {

    /**
     * Only startAnimation reads this flag, and it starts true, so a new popup fades in by default.
     */
    private boolean animationEnabled = true;

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    /**
     * Fades the menu in, when animation is enabled.
     */
    public void startAnimation() {
        View content = getContentView();
        if (animationEnabled && content != null) {
            // Alpha is set to 0 first, so the fade always starts from invisible, even if an
            // earlier fade left the content fully opaque.
            content.setAlpha(0.0F);
            content.animate().alpha(1.0F).setDuration(150).start();
        }
    }

    public void dismiss(boolean animated) {
        dismiss();
    }

    /**
     * The menu items' container.
     */
    public static class ActionBarPopupWindowLayout extends LinearLayout {

        private boolean animationEnabled = true;
        private boolean showedFromBottom;

        public ActionBarPopupWindowLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void setAnimationEnabled(boolean enabled) {
            animationEnabled = enabled;
        }

        public void setShowedFromBotton(boolean value) {
            showedFromBottom = value;
        }

        public void removeInnerViews() {
            removeAllViews();
        }
    }
}
