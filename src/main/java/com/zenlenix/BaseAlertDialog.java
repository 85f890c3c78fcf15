/*
 * AlertDialog subclass that styles its window whenever content is set, dims what is behind it to
 * 30% when started, routes back presses through an overridable interceptBack hook, and sends
 * listener registration through DialogListeners. Every constructor sets up back handling. On API
 * 33 and later it registers an OnBackInvokedCallback, which dismiss removes again; older versions
 * use a key listener on the back key. The nested Builder collects settings into a private
 * AlertParams. create or apply then copies them onto a BaseAlertDialog: content first, then
 * cancelability and listeners.
 */
package com.zenlenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenlenix.utils.WindowStyler;
import com.util.DialogListeners;

public class BaseAlertDialog extends AlertDialog {
    /**
     * Kept so dismiss can unregister the same callback object that was registered; stays null
     * below API 33.
     */
    private OnBackInvokedCallback backCallback;

    public BaseAlertDialog(Context context) {
        super(context);
        initBackHandling();
    }

    public BaseAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        initBackHandling();
    }

    public BaseAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initBackHandling();
    }


    /**
     * Chooses the back mechanism by SDK level; with either one, a true result from interceptBack
     * consumes the press.
     */
    private void initBackHandling() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    // When interceptBack returns false the dialog is dismissed, not cancelled, so
                    // no cancel listener runs on this path.
                    if (interceptBack()) return;
                    dismiss();
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                    backCallback
            );
        } else {
            // Below API 33 only ACTION_DOWN of the back key is inspected; returning false, for
            // that or any other key, leaves the event to Dialog's default handling, which cancels
            // a cancelable dialog on back.
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return interceptBack();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Resolves a theme attribute, following references, to the resource id it names; if the
     * attribute does not resolve, the new TypedValue still holds 0.
     */
    public int resolveThemeResId(@AttrRes int attrResId) {
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attrResId, outValue, true);
        return outValue.resourceId;
    }

    @Override
    public void dismiss() {
        // Each dismiss unregisters the back callback on API 33+, so it stops intercepting back
        // presses once the dialog is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher()
                    .unregisterOnBackInvokedCallback(backCallback);
        }
        super.dismiss();
    }

    /**
     * Subclasses return true to consume a back press; the default false lets it close the dialog.
     */
    protected boolean interceptBack() {
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // Sets the dim behind the dialog to 0.3 on every start, overriding any dim amount from
            // the theme.
            getWindow().setDimAmount(0.3f);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload reapplies WindowStyler after the content is installed, so
        // the styling follows every content change.
        super.setContentView(layoutResID);
        WindowStyler.INSTANCE.applyStyle(getContext(), getWindow());
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        WindowStyler.INSTANCE.applyStyle(getContext(), getWindow());
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        WindowStyler.INSTANCE.applyStyle(getContext(), getWindow());
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        // Cancel, dismiss and show listeners go to DialogListeners instead of the Dialog setters;
        // Builder.create and apply pass through here, null listeners included.
        DialogListeners.setCancelListenerCompat(this, listener);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        DialogListeners.setDismissListenerCompat(this, listener);
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        DialogListeners.setShowListenerCompat(this, listener);
    }

    /**
     * Mutable settings collected by Builder; apply writes them onto a dialog and skips any left
     * null or zero.
     */
    private static class AlertParams {

        public final Context context;

        public final LayoutInflater inflater;

        public int iconId = 0;

        public Drawable icon;

        /**
         * Theme attribute for the icon, resolved in apply through the dialog's theme;
         * Builder.setIconAttribute writes the resolved id to iconId instead.
         */
        public int iconAttrId = 0;

        public CharSequence title;

        public View customTitleView;

        public CharSequence message;

        public CharSequence positiveText;

        public Drawable positiveIcon;

        public DialogInterface.OnClickListener positiveListener;

        public CharSequence negativeText;

        public Drawable negativeIcon;

        public DialogInterface.OnClickListener negativeListener;

        public CharSequence neutralText;

        public Drawable neutralIcon;

        public DialogInterface.OnClickListener neutralListener;

        public boolean cancelable = true;

        public DialogInterface.OnCancelListener cancelListener;

        public DialogInterface.OnDismissListener dismissListener;

        public DialogInterface.OnKeyListener keyListener;

        public CharSequence[] items;

        public AdapterView.OnItemSelectedListener onItemSelectedListener;

        public DialogInterface.OnClickListener itemsListener;

        public View view;

        public int layoutResId;

        public int viewPaddingLeft;

        public int viewPaddingTop;

        public int viewPaddingRight;

        public int viewPaddingBottom;

        /**
         * Chooses between the padded and plain setView calls in apply; Builder's setView and
         * setViewLayout reset it to false.
         */
        public boolean useViewPadding = false;

        public boolean inverseBackground;

        public AlertParams(Context context) {
            this.context = context;
            // The inflater comes from the context's system service and is used only to inflate
            // layoutResId in apply.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A custom title view replaces title and icon handling entirely. Icon sources are applied
         * in the order drawable, resource id, theme attribute, so each later one overrides the
         * earlier: with both icon and iconId set, iconId is what shows.
         */
        public void apply(BaseAlertDialog dialog) {

            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                if (title != null) {
                    dialog.setTitle(title);
                }

                if (icon != null) {
                    dialog.setIcon(icon);
                }

                if (iconId != 0) {
                    dialog.setIcon(iconId);
                }

                if (iconAttrId != 0) {
                    dialog.setIcon(dialog.resolveThemeResId(iconAttrId));
                }
            }

            if (message != null) {
                dialog.setMessage(message);
            }

            if (positiveText != null) {
                // A button is added only when its text is non-null; its listener may be null, and
                // a click still closes the dialog.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, positiveListener);
            }

            if (negativeText != null) {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, negativeListener);
            }

            if (neutralText != null) {
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralText, neutralListener);
            }

            if (inverseBackground) {
                dialog.setInverseBackgroundForced(true);
            }

            // A direct view takes precedence over layoutResId. The layout is inflated with no
            // parent, so its root's layout_ attributes are not applied.
            if (view != null) {
                if (useViewPadding) {
                    dialog.setView(view, viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom);
                } else {
                    dialog.setView(view);
                }
            } else if (layoutResId != 0) {
                View root = inflater.inflate(layoutResId, null);
                dialog.setView(root);
            }

        }
    }

    /**
     * Fluent builder: each setter stores into params and returns this, and nothing touches a
     * dialog until create, apply or show.
     */
    public static class Builder {

        private final AlertParams params;

        public Builder(Context context) {
            this.params = new AlertParams(context);
        }

        public AlertDialog create() {
            // Constructed cancelable with no cancel listener; setCancelable and the listener
            // setters below then replace both from params.
            final AlertDialog dialog = new BaseAlertDialog(params.context, true, null);
            params.apply((BaseAlertDialog) dialog);
            dialog.setCancelable(params.cancelable);
            // Cancelling on an outside touch is switched on only for cancelable dialogs; with
            // setCancelable(false) an outside touch does not cancel.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            // A key listener here replaces the one initBackHandling installs below API 33, so on
            // those versions interceptBack is no longer consulted.
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * Same configuration as create, but onto a caller-supplied BaseAlertDialog subclass,
         * returned with its own type so subclass-specific calls can follow.
         */
        public <T extends BaseAlertDialog> T apply(T dialog) {
            params.apply(dialog);
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        public Context getContext2() {
            return params.context;
        }

        /**
         * Builds a new dialog on every call, so calling show twice shows two dialogs.
         */
        public AlertDialog show() {
            final AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setIcon(@DrawableRes int iconResId) {
            params.iconId = iconResId;
            return this;
        }

        /**
         * Resolves the attribute through the builder context's theme at once and stores the id as
         * iconId, replacing any id from setIcon(int); an unresolved attribute leaves 0, which
         * apply skips.
         */
        public Builder setIconAttribute(@AttrRes int attrId) {
            TypedValue out = new TypedValue();
            params.context.getTheme().resolveAttribute(attrId, out, true);
            params.iconId = out.resourceId;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            // String resources are read with getText when set, which keeps any styling in the
            // stored CharSequence.
            params.title = params.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            params.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, final DialogInterface.OnClickListener listener) {
            params.positiveText = params.context.getText(textId);
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, final DialogInterface.OnClickListener listener) {
            params.negativeText = params.context.getText(textId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int textId, final DialogInterface.OnClickListener listener) {
            params.neutralText = params.context.getText(textId);
            params.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.neutralText = text;
            params.neutralListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Stored and passed to the dialog's setOnCancelListener in create or apply, even when
         * null.
         */
        public Builder setOnCancelListener2(DialogInterface.OnCancelListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener2(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener2(DialogInterface.OnKeyListener listener) {
            params.keyListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            params.items = items;
            params.itemsListener = listener;
            return this;
        }

        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
            params.onItemSelectedListener = listener;
            return this;
        }

        /**
         * A direct view and a layout resource exclude each other: setting one clears the other and
         * turns padding off.
         */
        public Builder setView(View view) {
            params.view = view;
            params.layoutResId = 0;
            params.useViewPadding = false;
            return this;
        }

        public Builder setViewLayout(int layoutResId) {
            params.view = null;
            params.layoutResId = layoutResId;
            params.useViewPadding = false;
            return this;
        }

    }
}
