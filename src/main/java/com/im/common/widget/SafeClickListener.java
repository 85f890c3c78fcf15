/*
 * Click listener pairing the deprecated onClick with doClick, which ClickHelper.safeClick calls.
 */
package com.im.common.widget;

import android.view.View;

public interface SafeClickListener extends View.OnClickListener {

    @Override
    @Deprecated
    void onClick(View v);

    void doClick(View v);
}
