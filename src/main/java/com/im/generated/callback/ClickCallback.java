/*
 * Turns a view click into a handler call that carries the fixed position set at construction, so
 * one handler can serve many clickable views.
 */
package com.im.generated.callback;

import android.view.View;

public final class ClickCallback implements View.OnClickListener {

    public interface ClickHandler {
        void onViewClick(int position, View view);
    }

    final ClickHandler handler;
    final int position;

    public ClickCallback(ClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        handler.onViewClick(position, view);
    }
}
