/*
 * Base activity for group screens that adds soft-keyboard show and hide helpers to BaseUI, and
 * hides the keyboard when the screen finishes or back is pressed.
 */
package com.im.chat.group.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.im.common.activity.BaseUI;

public class GroupBaseActivity extends BaseUI {
    protected void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while the input method is active; the decor view's token
        // targets the whole window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    protected void showKeyboard(){
        showKeyboardFor(getWindow().getDecorView());
    }

    protected void showKeyboardFor(@NonNull View v){
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(v,InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void finish() {
        hideKeyboard2();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back hides the keyboard after the superclass handling, whereas finish hides it before
        // finishing.
        super.onBackPressed();
        hideKeyboard2();
    }
}
