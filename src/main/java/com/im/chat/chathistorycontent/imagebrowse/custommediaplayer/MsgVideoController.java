/*
 * Controller that adds no views or behaviour of its own and ignores state updates.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MsgVideoController extends BaseVideoController {
    public MsgVideoController(@NonNull Context context) {
        super(context);
    }

    /**
     * Discards every PlayerState update, so the inherited playState field stays 0.
     */
    @Override
    public void setPlayState(int playState) {
    }

    public MsgVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
