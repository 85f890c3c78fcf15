/*
 * Dialog base that routes back presses through its own OnBackPressedDispatcher, with a lifecycle
 * owner that follows onStart and onStop. A single callback, registered against that owner in every
 * constructor, either swallows the press when isBackBlocked returns true or passes it on to the
 * superclass back behavior. Each setContentView variant applies WindowStyler to the window once
 * the content is set, and the listener setters delegate to DialogListeners.
 */
package com.zenlenix;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.zenlenix.utils.MLifecycleOwner;
import com.zenlenix.utils.WindowStyler;
import com.util.DialogListeners;

public class BaseDialog extends AppCompatDialog {
    private MLifecycleOwner lifecycleOwner;
    /**
     * The fallback calls AppCompatDialog's onBackPressed directly, not this class's override, so
     * it runs without looping when no enabled callback handles the press.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());

    public BaseDialog(@NonNull Context context) {
        super(context);
        initLifecycle();
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initLifecycle();
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLifecycle();
    }

    private void initLifecycle() {
        lifecycleOwner = new MLifecycleOwner();
        // The callback is bound to lifecycleOwner, which onStart starts and onStop stops.
        getOnBackPressedDispatcher().addCallback(lifecycleOwner, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isBackBlocked()) return;
                // Disabling itself before re-dispatching lets the press fall through to the
                // fallback; without this the dispatcher would call this callback again endlessly.
                // It is re-enabled for the next press.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    @Override
    protected void onStart() {
        lifecycleOwner.start();
        super.onStart();
        if (getWindow() != null) {
            // Reapplied on every start, so it overrides any dim amount set by the theme or set
            // earlier.
            getWindow().setDimAmount(0.4f);
        }
    }

    @Override
    protected void onStop() {
        lifecycleOwner.stop();
        super.onStop();
    }

    /**
     * Subclasses return true to make back presses do nothing.
     */
    protected boolean isBackBlocked() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowStyler.INSTANCE.applyTo(getContext(), getWindow());
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        WindowStyler.INSTANCE.applyTo(getContext(), getWindow());
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        WindowStyler.INSTANCE.applyTo(getContext(), getWindow());
    }

    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        DialogListeners.setCancelListenerCompat(this, listener);
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        DialogListeners.setDismissListenerCompat(this, listener);
    }

    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        DialogListeners.setShowListenerCompat(this, listener);
    }
}
