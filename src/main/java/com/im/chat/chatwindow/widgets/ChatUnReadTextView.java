package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unread badge beside the chat title's back button. Its tag holds the Integer width cap that
 * ChatTitlePanel measures it with; a badge made not clickable (edit mode) ignores taps.
 */
public class ChatUnReadTextView extends AppCompatTextView {

    public ChatUnReadTextView(Context context, boolean clickable) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp12());
        setPadding(BaseLayout.getSmallPadding(), 0, BaseLayout.getSmallPadding(), 0);
        setTag(BaseLayout.getButtonSize());
        setClickable(clickable);
        setEnabled(clickable);
    }
}
