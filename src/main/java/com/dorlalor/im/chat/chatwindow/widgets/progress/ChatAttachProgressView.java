package com.dorlalor.im.chat.chatwindow.widgets.progress;

import android.content.Context;

import androidx.annotation.UiThread;

import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.common.widget.BaseProgressView;

public class ChatAttachProgressView extends BaseProgressView {

    public ChatAttachProgressView(Context context) {
        super(context);
        // Fixed 23dp indicator size.
        setSize(DisplayUtils.dp2px(23.0F));
    }

    @UiThread
    public void setProgress(float progress) {
        // Updates are dropped until the base class has set radialProgress.
        if (radialProgress == null) {
            return;
        }
        radialProgress.setProgress(progress, true);
    }
}
