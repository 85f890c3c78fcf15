/*
 * A RelativeLayout with no added behaviour; its three constructors forward to the parent, so it
 * can be built in code or inflated from XML with attributes and a style.
 */
package com.im.setting.dataManager.indexman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class IndexManAddedView extends RelativeLayout {
    public IndexManAddedView(Context context) {
        super(context);
    }

    public IndexManAddedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexManAddedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
