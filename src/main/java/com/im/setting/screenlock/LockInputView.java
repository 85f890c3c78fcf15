/*
 * A keypad that forwards taps to a PasswordInput. Each child of the inflated layout becomes a key:
 * the child with id del deletes one character on tap and clears all input on long press, and every
 * other child appends its LockInputItem number.
 */
package com.im.setting.screenlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.im.R;

public class LockInputView extends RelativeLayout {
    /**
     * Must be set through setInputCallBack before the first tap, since every handler calls it
     * directly.
     */
    private PasswordInput inputCallback;

    private void onDeleteClick(View view) {
        this.inputCallback.delete();
    }

    /**
     * Returning true consumes the long press, so no delete click follows the clear.
     */
    private boolean onDeleteLongClick(View view) {
        this.inputCallback.clear();
        return true;
    }

    /**
     * Every non-del child of the layout is cast to LockInputItem; view is the captured child.
     */
    private void onNumberClick(View view, View view2) {
        this.inputCallback.append(((LockInputItem) view).getNumber());
    }

    private void init() {
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.lock_input_layout, this);
        int childCount = inflate.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = inflate.getChildAt(i);
            if (childAt.getId() == R.id.del) {
                childAt.setOnClickListener(view2 -> onDeleteClick(view2));
                childAt.setOnLongClickListener(view2 -> onDeleteLongClick(view2));
            } else {
                childAt.setOnClickListener(view2 -> onNumberClick(childAt, view2));
            }
        }
    }

    public void setInputCallBack(PasswordInput passwordInput) {
        this.inputCallback = passwordInput;
    }

    public LockInputView(Context context) {
        super(context);
        init();
    }

    public LockInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public LockInputView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }
}
