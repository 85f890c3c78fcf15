package com.im.chat.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.im.databinding.ConversationLoadingItemBinding;

/**
 * Placeholder rows (conversation_loading_item) shown while the chat list is still loading.
 */
public class ConversationLoadingView extends LinearLayout {
    private static final int ROWS = 6;

    public ConversationLoadingView(Context context) {
        this(context, null);
    }

    public ConversationLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < ROWS; i++) {
            ConversationLoadingItemBinding.inflate(inflater, this, true);
        }
    }
}
