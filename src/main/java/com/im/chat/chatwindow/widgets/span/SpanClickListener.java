/*
 * Tap and long-press callbacks implemented by the link, mail and mention spans.
 */
package com.im.chat.chatwindow.widgets.span;

import android.view.View;

import androidx.annotation.NonNull;

public interface SpanClickListener {
    void onClick(@NonNull View view);
    boolean onLongClick(@NonNull View view);
}
