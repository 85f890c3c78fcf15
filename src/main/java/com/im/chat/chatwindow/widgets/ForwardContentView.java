package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;

import java.util.List;

/**
 * Summary of the messages in the forward dialog when they are sent one by one: a title line with
 * how many messages go, and the first message's preview on one line. ForwardCombinedContentView
 * shows the bundle instead (a = its title, b = its summary).
 */
public class ForwardContentView extends LinearLayout {
    /** Title line. */
    protected TextView a;
    /** Content line(s). */
    protected TextView b;

    public ForwardContentView(Context context) {
        this(context, null);
    }

    public ForwardContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setViews(context);
    }

    /** Creates and adds the two lines; subclasses adjust them after calling this. */
    protected void setViews(@NonNull Context context) {
        a = new TextView(context);
        a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        a.setTypeface(Typeface.DEFAULT_BOLD);
        a.setTextColor(getResources().getColor(R.color.color_ff333333_ffffffff));
        a.setSingleLine(true);
        a.setEllipsize(TextUtils.TruncateAt.END);
        addView(a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        b = new TextView(context);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        b.setTextColor(getResources().getColor(R.color.color_ff909399_ff909399));
        b.setSingleLine(true);
        b.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = BaseLayout.getDp4();
        addView(b, lp);
    }

    public void setMessages(List<MsgManager.SendMsgData> data) {
        int count = 0;
        DefaultImplMessage first = null;
        if (data != null) {
            for (MsgManager.SendMsgData sendMsgData : data) {
                if (sendMsgData == null) {
                    continue;
                }
                for (DefaultImplMessage message : sendMsgData.msgs) {
                    if (message == null) {
                        continue;
                    }
                    count++;
                    if (first == null) {
                        first = message;
                    }
                }
            }
        }
        a.setText(BaseLayout.formatStringRes(R.string.count_item, count));
        b.setText(first == null ? "" : ChatMessageUtils.buildPreviewText(first, true, true));
    }
}
