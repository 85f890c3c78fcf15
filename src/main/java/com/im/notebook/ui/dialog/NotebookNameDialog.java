/*
 * Collects a notebook name and cover color in a centered dialog, then passes both to an
 * OnNameConfirmListener when the user confirms. onCreate inflates the layout and adds one
 * CircleColorView per palette entry. setupForNewNotebook or setupForRename must therefore run
 * after the dialog is created, once its views exist. selectColor keeps the color buttons, the
 * preview book and selectedIndex in step. A text watcher strips line breaks from the name as it is
 * typed or pasted.
 */
package com.im.notebook.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ToastUtils;
import com.im.R;
import com.im.common.util.ScreenUtils;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.notebook.ui.view.MultiColorBookView;
import com.im.notebook.utils.NotePrefs;
import com.im.setting.appearance.widget.CircleColorView;

public class NotebookNameDialog extends BaseDialog {

    public interface OnNameConfirmListener {
        void onConfirm(int colorRes, String name);
    }

    private TextView titleView;
    private MultiColorBookView colorBookView;
    private EmojiAppCompatEditText nameInput;
    private TextView leftButton;
    private TextView rightButton;

    private LinearLayout colorSelector;

    /**
     * Name confirmed when the input is left blank; set by the setup methods.
     */
    private String originalName;

    private int selectedIndex = 0;
    /**
     * True after the watcher has rewritten the text, so the nested watcher pass triggered by that
     * setText moves the cursor to the end.
     */
    private boolean newlineStripped;
    private OnNameConfirmListener listener;

    public NotebookNameDialog(@NonNull Context context, OnNameConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Leaves listener null, so confirming only dismisses.
     */
    public NotebookNameDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    void onCancelClicked(View view) {
        dismiss();
    }

    void onConfirmClicked(View view) {
        if (listener != null) {
            // Whitespace-only input falls back to originalName, and a name over 40 characters
            // shows a toast and keeps the dialog open. For example, "  " trims to empty and
            // confirms the original name, while a 41-character name returns before the listener
            // runs.
            String name = nameInput.getEditableText().toString().trim();
            if (TextUtils.isEmpty(name)) name = originalName;
            if (name.length() > 40) {
                ToastUtils.showShortToast(getContext(), ApplicationUtil.getResString(R.string.note_name_tips));
                return;
            }
            // Passes the palette value at selectedIndex, which is index 0 unless another color was
            // chosen.
            listener.onConfirm(NotePrefs.COLOR_PALETTE[selectedIndex], name);
        }
        dismiss();
    }

    /**
     * 点击了颜色选择标签
     *
     * @param view 标签
     */
    void onColorClicked(View view) {
        int tag = (int) view.getTag();
        selectColor(tag);
    }


    private void initViews() {

        titleView = findViewById(com.dorlalor.im.R.id.tv_title);
        colorBookView = findViewById(R.id.note_color);
        nameInput = findViewById(R.id.note_name);

        leftButton = findViewById(R.id.btn_left);
        leftButton.setText(R.string.cancel);
        leftButton.setOnClickListener(this::onCancelClicked);

        rightButton = findViewById(R.id.btn_right);
        rightButton.setText(R.string.ok);
        rightButton.setOnClickListener(this::onConfirmClicked);

        colorSelector = findViewById(R.id.note_color_selector);

        // Each button's child index in colorSelector equals its palette index and its tag, which
        // selectColor relies on. The first button starts checked to match the initial
        // selectedIndex of 0.
        for (int i = 0; i < NotePrefs.COLOR_PALETTE.length; i++) {
            CircleColorView colorBtn = new CircleColorView(getContext(), NotePrefs.getPaletteColor(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                params.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_15);
            } else colorBtn.setChecked(true);

            colorBtn.setTag(i);
            colorBtn.setOnClickListener(this::onColorClicked);
            colorSelector.addView(colorBtn, params);
        }

        // Keeps the name on a single line by replacing line breaks
        nameInput.addTextChangedListener(new TextWatcher() {
            String replacement = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single typed character replaces breaks with nothing, while a multi-character
                // insert such as a paste turns them into spaces. Pasting "a\nb" gives "a b", and
                // pressing Enter after "abc" gives "abc".
                replacement = count > 1 ? " " : "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                boolean replaced = false;
                if (string.contains("\r")) {
                    string = string.replaceAll("\r", replacement);
                    replaced = true;
                }

                if (string.contains("\n")) {
                    string = string.replaceAll("\n", replacement);
                    replaced = true;
                }

                // setText below re-enters this watcher. In that nested pass newlineStripped is
                // still true from the outer pass, so the cursor moves to the end of the cleaned
                // text, and the flag clears because no break remains.
                if (newlineStripped) {
                    nameInput.setSelection(string.length());
                }
                newlineStripped = replaced;
                if (newlineStripped) nameInput.setText(string);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(R.color.color_10_transparent);
        }
        setContentView(R.layout.dialog_note_update);
        if (window != null) {
            // Width is 90% of the display width, for example 972px on a 1080px-wide screen, and
            // the height wraps the content.
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        initViews();
    }

    private void selectAllText(String name) {
        nameInput.setSelection(0, name.length());
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, 0);
    }

    /**
     * Unchecks the old button only when the index changes, so reselecting the current color leaves
     * it checked. Then it updates the preview book's color.
     */
    private void selectColor(int index) {
        if (index != selectedIndex) {
            ((CircleColorView) colorSelector.getChildAt(selectedIndex)).setChecked(false);
        }
        selectedIndex = index;
        colorBookView.setBgColor(NotePrefs.getPaletteColor(index));
        ((CircleColorView) colorSelector.getChildAt(selectedIndex)).setChecked(true);
    }

    private void focusInput() {
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        // Makes the input focusable and focused, then requests the soft keyboard 100ms later
        // through the input's message queue.
        nameInput.postDelayed(this::showKeyboard, 100);
    }

    public void setupForNewNotebook() {
        titleView.setText(getContext().getString(R.string.note_new_notebook));
        originalName = getContext().getString(R.string.note_new_notebook);
        nameInput.setHint(originalName);
        focusInput();
    }

    public void setupForRename(String name, int color) {
        titleView.setText(getContext().getString(R.string.note_renname));
        nameInput.setText(name);
        nameInput.setHint(name);
        originalName = name;
        // Picks the palette button whose value equals the given color. If none matches, the
        // previous selection stays, which is index 0 for a fresh dialog.
        for (int i = 0; i < NotePrefs.COLOR_PALETTE.length; i++) {
            if (color == NotePrefs.COLOR_PALETTE[i]) {
                selectColor(i);
                break;
            }
        }

        focusInput();
        // Posted with the same 100ms delay after focusInput's keyboard request, so it runs after
        // that request and selects the whole name, letting typing replace it.
        nameInput.postDelayed(() -> selectAllText(name), 100);
    }
}
