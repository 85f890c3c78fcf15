/*
 * A RelativeLayout whose three constructors each call init(), which is empty, so the view lays out
 * its children exactly as RelativeLayout does.
 */
package com.im.chat.chatwindow.helper.input.markdown.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MdOptionsView extends RelativeLayout {

    public MdOptionsView(Context context) {
        super(context);
        init();
    }

    public MdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MdOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

}
