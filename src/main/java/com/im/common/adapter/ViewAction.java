/*
 * A single-method callback that runs an action on the View it is given.
 */
package com.im.common.adapter;

import android.view.View;

public interface ViewAction {
    void perform(View view);
}
