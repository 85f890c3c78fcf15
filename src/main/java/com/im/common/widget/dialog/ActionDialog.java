/*
 * Builds a vertical stack of text rows in code and sets it as the dialog's content: an optional
 * message, up to two action rows, and a cancel row. The builder only stores values until build()
 * runs, and show() is build() followed by showing the result. Several setters are aliases that
 * write the same field, so the last call for that field wins.
 */
package com.im.common.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.im.R;
import com.zenlenix.BaseDialog;

/**
 * A message with two actions and a cancel row, stacked. Each button dismisses the dialog before its
 * listener runs; cancel runs the cancel listener.
 */
public class ActionDialog extends BaseDialog {

    /**
     * Private, so dialogs are made only through ActionDialogBuilder.build().
     */
    private ActionDialog(@NonNull Context context) {
        super(context);
    }

    public static class ActionDialogBuilder {
        private final Context context;
        private CharSequence message;
        /**
         * A colour of 0 in this or any other colour field keeps the TextView's default text colour
         * (see row).
         */
        private int messageColor;
        /**
         * These are string resource ids; 0, the default, leaves that action row out.
         */
        private int firstText;
        private int secondText;
        private int firstColor;
        private int secondColor;
        private int cancelColor;
        /**
         * Null listeners are allowed; the row still dismisses the dialog when clicked.
         */
        private View.OnClickListener firstListener;
        private View.OnClickListener secondListener;
        private View.OnClickListener cancelListener;

        public ActionDialogBuilder(Context context) {
            this.context = context;
        }

        public ActionDialogBuilder setMessage(@StringRes int messageRes) {
            // Resolves the text at once through context, so the stored message is plain text and a
            // later setContent replaces it.
            return setContent(context.getString(messageRes));
        }

        public ActionDialogBuilder setMessageRes(@StringRes int messageRes) {
            return setMessage(messageRes);
        }

        public ActionDialogBuilder setContent(CharSequence content) {
            this.message = content;
            return this;
        }

        public ActionDialogBuilder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public ActionDialogBuilder setFirstButtonText(@StringRes int textRes) {
            this.firstText = textRes;
            return this;
        }

        public ActionDialogBuilder setLeftButtonRes(@StringRes int textRes) {
            return setFirstButtonText(textRes);
        }

        public ActionDialogBuilder setSecondButtonText(@StringRes int textRes) {
            this.secondText = textRes;
            return this;
        }

        public ActionDialogBuilder setRightButtonRes(@StringRes int textRes) {
            return setSecondButtonText(textRes);
        }

        public ActionDialogBuilder setFirstButtonColor(int color) {
            this.firstColor = color;
            return this;
        }

        public ActionDialogBuilder setLeftButtonColor(int color) {
            return setFirstButtonColor(color);
        }

        public ActionDialogBuilder setSecondButtonColor(int color) {
            this.secondColor = color;
            return this;
        }

        public ActionDialogBuilder setRightButtonColor(int color) {
            return setSecondButtonColor(color);
        }

        public ActionDialogBuilder setCancelButtonColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public ActionDialogBuilder setFirstButtonListener(View.OnClickListener listener) {
            this.firstListener = listener;
            return this;
        }

        public ActionDialogBuilder setLeftListener(View.OnClickListener listener) {
            return setFirstButtonListener(listener);
        }

        public ActionDialogBuilder setOnFirstButtonClickListener(View.OnClickListener listener) {
            return setFirstButtonListener(listener);
        }

        public ActionDialogBuilder setSecondButtonListener(View.OnClickListener listener) {
            this.secondListener = listener;
            return this;
        }

        public ActionDialogBuilder setRightListener(View.OnClickListener listener) {
            return setSecondButtonListener(listener);
        }

        public ActionDialogBuilder setOnSecondButtonClickListener(View.OnClickListener listener) {
            return setSecondButtonListener(listener);
        }

        public ActionDialogBuilder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ActionDialog build() {
            ActionDialog dialog = new ActionDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Converts 16dp to pixels and truncates: at density 2.0 this is 32 px on each side.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            // A null message adds no row, while an empty string still adds an empty row.
            if (message != null) {
                TextView messageView = row(root, message, messageColor);
                // The message row is start-aligned, which overrides the centring that row gives
                // every row.
                messageView.setGravity(Gravity.START);
            }
            // Rows are added in call order: message, first, second, cancel. Leaving out the first
            // action moves the second one up.
            if (firstText != 0) {
                button(dialog, row(root, context.getString(firstText), firstColor), firstListener);
            }
            if (secondText != 0) {
                button(dialog, row(root, context.getString(secondText), secondColor), secondListener);
            }
            // The cancel row is added on every build, using the shared cancel string.
            button(dialog, row(root, context.getString(R.string.cancel), cancelColor), cancelListener);
            dialog.setContentView(root);
            return dialog;
        }

        public ActionDialog show() {
            ActionDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private TextView row(LinearLayout root, CharSequence text, int color) {
            TextView view = new TextView(context);
            // This is 12dp of vertical padding only; at density 3.0 that is 36 px above and below
            // the text.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            view.setGravity(Gravity.CENTER);
            view.setText(text);
            // Because 0 counts as no colour, fully transparent black cannot be set through this
            // builder.
            if (color != 0) {
                view.setTextColor(color);
            }
            // Full width, so the whole row, not just its text, takes the click.
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        private static void button(ActionDialog dialog, TextView view, View.OnClickListener listener) {
            view.setOnClickListener(v -> {
                // dismiss is called first, so the listener runs after the dialog has been asked to
                // close and cannot prevent it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }
}
