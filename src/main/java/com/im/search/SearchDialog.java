/*
 * Shows the search_dialog layout as a full-screen, title-less dialog with a transparent window
 * background, and keeps the result callback given at construction.
 */
package com.im.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.im.R;

public class SearchDialog extends Dialog {
    private ResultCallback resultCallback;
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public SearchDialog(@NonNull Context context, @NonNull ResultCallback callback) {
        super(context);
        this.resultCallback = callback;
    }

    private void initView() {
        // requestFeature must come before setContentView, otherwise Android throws when content is
        // already present.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.search_dialog, null));
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // -1 is MATCH_PARENT, so the window fills the screen in both directions; ColorDrawable(0)
        // is fully transparent.
        getWindow().setLayout(-1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Generic callback that receives a non-null result value of type T.
     */
    public interface ResultCallback<T> {
        void onResult(@NonNull T result);
    }
}
