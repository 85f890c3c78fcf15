/*
 * A RelativeLayout subclass whose three constructors each call a shared init method that does no
 * setup.
 */
package com.im.chat.chatwindow.widgets.panels.input.camera.newimp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CameraCoreView extends RelativeLayout {
    public CameraCoreView(Context context) {
        super(context);
        init();
    }

    public CameraCoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraCoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }
}
