/*
 * A base progress view sized to 23dp whose setProgress forwards the value to the base class's
 * progress indicator with the second argument set to true.
 */
package com.dorlalor.im.chat.chatwindow.widgets.progress;

import android.content.Context;

import androidx.annotation.UiThread;

import com.im.common.widget.BaseProgressView;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ChatAttachProgressView extends BaseProgressView {

    public ChatAttachProgressView(Context context) {
        super(context);
        setSize(BaseAndroidUtilities.dp(23.0F));
    }

    @UiThread
    public void setProgress(float progress) {
        // Updates are dropped until the base class has set its progress indicator.
        if (this.progress == null) {
            return;
        }
        this.progress.setValue(progress, true);
    }
}
